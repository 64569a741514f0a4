package com.taldatec.smiparser;

import com.taldatec.smi.IModuleInfo;

import java.io.Serializable;

/**
 * Name of a MIB module and the names of the modules it imports from.
 */
public class ModuleInfo implements IModuleInfo, Serializable {

    public final static long serialVersionUID = 1000L;

    public String moduleName;
    private String[] importedModules;

    /**
     * @param moduleName the module name
     * @param importedModules names of the modules imported from
     */
    public ModuleInfo(String moduleName, String[] importedModules) {
        this.moduleName = moduleName;
        this.importedModules = importedModules;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String[] getImportedModules() {
        return importedModules;
    }
}
