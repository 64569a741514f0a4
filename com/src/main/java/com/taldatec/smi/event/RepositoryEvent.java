/*
 * Carries one module request between a repository and its listeners. The module name and,
 * optionally, the module are fixed at construction. The input stream, output stream, deleted flag
 * and useDefaults flag are slots that listeners fill and the caller reads back afterwards.
 */
package com.taldatec.smi.event;

import com.taldatec.smi.IModule;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventObject;

public class RepositoryEvent extends EventObject
{
  public static final int READ_MIB_MODULE = 1;
  public static final int WRITE_MIB_MODULE = 2;

  private InputStream inputStream;
  private OutputStream outputStream;
  private String moduleName;
  private boolean moduleDeleted;
  private IModule module;
  /**
   * Starts true in both constructors; only setUseDefaults changes it.
   */
  private boolean useDefaults;

  public RepositoryEvent(Object source, String moduleName, IModule module)
  {
    super(source);
    this.moduleDeleted = false;
    this.useDefaults = true;
    this.moduleName = moduleName;
    this.module = module;
  }

  /**
   * Leaves the module null; SMIRepositoryManager builds its relay events this way.
   */
  public RepositoryEvent(Object source, String moduleName)
  {
    super(source);
    this.moduleDeleted = false;
    this.useDefaults = true;
    this.moduleName = moduleName;
    this.module = null;
  }

  public InputStream getInputStream()
  {
    return inputStream;
  }

  public void setInputStream(InputStream inputStream)
  {
    this.inputStream = inputStream;
  }

  public void setOutputStream(OutputStream outputStream)
  {
    this.outputStream = outputStream;
  }

  public OutputStream getOutputStream()
  {
    return outputStream;
  }

  public String getModuleName()
  {
    return moduleName;
  }

  public void setModuleDeleted(boolean moduleDeleted)
  {
    this.moduleDeleted = moduleDeleted;
  }

  public void setUseDefaults(boolean useDefaults)
  {
    this.useDefaults = useDefaults;
  }

  public boolean isModuleDeleted()
  {
    return moduleDeleted;
  }

  public IModule getModule()
  {
    return module;
  }

  public boolean isUseDefaults()
  {
    return useDefaults;
  }
}
