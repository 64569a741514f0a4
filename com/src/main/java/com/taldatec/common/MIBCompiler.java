package com.taldatec.common;

import com.taldatec.mib.MIBModule;
import com.taldatec.notepad.MIBImporter;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.smiparser.SMIParser;
import com.taldatec.util.UserConfigFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Compiles MIB files into the repository of a DefaultRepositoryManager. flags is the parser mode:
 * DefaultRepositoryManager.ACCURATE (1) or LENIENT (2).
 */
public class MIBCompiler implements MIBImporter {

    private DefaultRepositoryManager repMan;

    /**
     * A MIB file that is an entry of a zip file. It compares by its name, "zip path!/entry name",
     * with other ZipReferences and with Files (by their path).
     */
    public static class ZipReference implements Comparable {
        public ZipFile file;
        public ZipEntry entry;

        public ZipReference(ZipFile file, ZipEntry entry) {
            this.file = file;
            this.entry = entry;
        }

        public int compareTo(Object o) {
            return toString().compareTo(o.toString());
        }

        public String toString() {
            return file.getName() + "!/" + entry.getName();
        }
    }

    public MIBCompiler(DefaultRepositoryManager repMan) {
        this.repMan = repMan;
    }

    /** Parses the file in the flags' mode, checks its imports and stores its modules. */
    public synchronized ModuleInfo[] importMIB(Object context, File importFile, int flags)
        throws SMIParseException, IOException {
        int options = repMan.getOptions();
        repMan.setOptions(flags);
        try {
            return repMan.addModules(importFile);
        }
        finally {
            repMan.setOptions(options);
        }
    }

    /** Like importMIB(Object, File, int), for a text that is first copied to a temporary file. */
    public ModuleInfo[] importMIB(Object context, InputStream in, String name, int flags)
        throws SMIParseException, IOException {
        File f = File.createTempFile("MIB_", ".txt");
        try {
            OutputStream out = new FileOutputStream(f);
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            return importMIB(context, f, flags);
        }
        finally {
            f.delete();
        }
    }

    /**
     * Parses the text in the flags' mode and checks its imports against the repository, without
     * storing anything.
     */
    public ModuleInfo[] checkMIB(Object context, InputStream in, int flags)
        throws IOException, SMIParseException {
        return repMan.checkModules(in, flags == DefaultRepositoryManager.LENIENT);
    }

    /** Parses the text in the flags' mode and returns its modules, without storing them. */
    public MIBModule[] parseMIBs(Object context, InputStream in, String name, int flags)
        throws SMIParseException, IOException {
        return SMIParser.parseModules(new InputStreamReader(in, StandardCharsets.ISO_8859_1),
                                      flags, repMan.getMaxErrors());
    }

    /**
     * Starts the MIB compiler window: compiles the MIB files, directories and zip files into the
     * repository directory and lists the files with their modules or errors.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("Usage: MIBCompiler <repository directory> " +
                               "<MIB file, directory or zip file>...");
            System.exit(1);
        }
        DefaultRepositoryManager repMan = new DefaultRepositoryManager();
        repMan.open(new File(args[0]));
        MIBCompiler compiler = new MIBCompiler(repMan);
        final JFrame frame = new JFrame("MIB Compiler");
        final ParserLog log = new ParserLog(new UserConfigFile(), frame, compiler);
        log.setLookupEnabled(true);
        Vector sources = new Vector();
        for (int i = 1; i < args.length; i++) {
            addSources(sources, new File(args[i]));
        }
        compile(log, compiler, sources);
        frame.getContentPane().add(log);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(800, 600);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
                log.refresh();
            }
        });
    }

    /**
     * Adds the MIB sources of a path: a directory gives those of its entries (in name order), a
     * ".zip" file that exists a ZipReference per file entry, any other file itself.
     */
    static void addSources(Vector sources, File file) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                addSources(sources, files[i]);
            }
        }
        else if (file.getName().toLowerCase().endsWith(".zip") && file.exists()) {
            ZipFile zip = new ZipFile(file);
            for (Enumeration en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                if (!entry.isDirectory()) {
                    sources.add(new ZipReference(zip, entry));
                }
            }
        }
        else {
            sources.add(file);
        }
    }

    /**
     * Compiles the sources (Files and ZipReferences) accurately with the importer and adds a row
     * per source to the log, in source order. Sources that fail are compiled again after a round
     * that stored some modules, so a file may import from a file after it.
     */
    static void compile(ParserLog log, MIBImporter importer, Vector sources) throws IOException {
        Hashtable results = new Hashtable();
        Vector pending = sources;
        for (int stored = 1; stored > 0 && !pending.isEmpty(); ) {
            Vector failed = new Vector();
            stored = 0;
            for (int i = 0; i < pending.size(); i++) {
                Object source = pending.get(i);
                try {
                    ModuleInfo[] mi;
                    if (source instanceof ZipReference) {
                        ZipReference ref = (ZipReference) source;
                        InputStream in = ref.file.getInputStream(ref.entry);
                        mi = importer.importMIB(null, in, ref.entry.getName(),
                                                DefaultRepositoryManager.ACCURATE);
                        in.close();
                    }
                    else {
                        mi = importer.importMIB(null, (File) source,
                                                DefaultRepositoryManager.ACCURATE);
                    }
                    Vector names = new Vector();
                    for (int j = 0; j < mi.length; j++) {
                        names.add(mi[j].moduleName);
                    }
                    results.put(source, names);
                    stored++;
                }
                catch (SMIParseException ex) {
                    results.put(source, ex);
                    failed.add(source);
                }
            }
            pending = failed;
        }
        for (int i = 0; i < sources.size(); i++) {
            Object source = sources.get(i);
            Object result = results.get(source);
            SMIParseException error =
                (result instanceof SMIParseException) ? (SMIParseException) result : null;
            Vector modules = (error == null) ? (Vector) result : null;
            if (source instanceof ZipReference) {
                log.addResult((ZipReference) source, error, modules);
            }
            else {
                log.addResult((File) source, error, modules);
            }
        }
    }
}
