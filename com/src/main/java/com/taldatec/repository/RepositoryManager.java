package com.taldatec.repository;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;

import java.io.IOException;

/**
    Read access to the MIB modules of a repository.
*/

public abstract class RepositoryManager {

    /**
        Returns the names of the stored modules.
        @return module names
        @throws IOException if the repository cannot be read
    */
    public abstract String[] getModuleNames() throws IOException;

    /**
        Reads a stored module.
        @param moduleName name of the module
        @param resolved true to have OIDs that are still symbolic resolved to
               numbers against the module's imports
        @return the module
        @throws IOException if the module is not stored or cannot be read
    */
    public abstract MIBModule getModule(String moduleName, boolean resolved)
        throws IOException;

    /**
        Returns a stored module followed by its objects.
        @param moduleName name of the module
        @return the module object first, then the objects it defines
        @throws IOException if the module is not stored or cannot be read
    */
    public abstract MIBObject[] getObjects(String moduleName) throws IOException;

    /**
        Returns the objects a stored module imports, read from the stored
        modules it imports them from.
        @param moduleName name of the module
        @return the imported objects that were found
        @throws IOException if the module is not stored or cannot be read
    */
    public abstract MIBObject[] getImportedObjects(String moduleName)
        throws IOException;
}
