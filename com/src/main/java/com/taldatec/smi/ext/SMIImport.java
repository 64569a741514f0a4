package com.taldatec.smi.ext;

/**
    The names a module imports from one other module.
*/

public interface SMIImport {

    /**
        Gets the name of the module imported from.
        @return module name
    */
    String getSource();

    /**
        Gets the imported names.
        @return imported names
    */
    String[] getImports();
}
