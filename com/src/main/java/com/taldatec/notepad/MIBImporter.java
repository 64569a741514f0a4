package com.taldatec.notepad;

import com.taldatec.mib.MIBModule;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Imports, checks and parses MIB text for the SMI editor. flags is the parser mode: 1 accurate,
 * 2 lenient. context is the calling editor.
 */
public interface MIBImporter {

    /**
     * Parses the MIB file and stores its modules; returns the modules imported.
     */
    ModuleInfo[] importMIB(Object context, File importFile, int flags)
        throws SMIParseException, IOException;

    /**
     * Parses the MIB text and stores its modules; name names the text in messages.
     */
    ModuleInfo[] importMIB(Object context, InputStream in, String name, int flags)
        throws SMIParseException, IOException;

    /**
     * Parses the MIB text only; returns the modules found.
     */
    ModuleInfo[] checkMIB(Object context, InputStream in, int flags)
        throws IOException, SMIParseException;

    /**
     * Parses the MIB text without storing it; returns the parsed modules.
     */
    MIBModule[] parseMIBs(Object context, InputStream in, String name, int flags)
        throws SMIParseException, IOException;
}
