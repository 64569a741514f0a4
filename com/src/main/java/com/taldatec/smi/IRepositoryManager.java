package com.taldatec.smi;

import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smi.event.RepositoryListener;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Compiles MIB modules into a repository and reads them back.
 */
public interface IRepositoryManager
{
  /**
   * Opens a repository directory holding one file per module.
   */
  void open(File directory) throws IOException;

  /**
   * Parses a MIB file, stores its modules and returns their infos.
   */
  IModuleInfo[] addModules(File file) throws SMIParseException;

  /**
   * Stores a module.
   */
  void addModule(IModule module) throws IOException;

  /**
   * Parses modules with their imports resolved through the listener.
   */
  IModule[] getModules(InputStream in, ImportModuleListener listener)
    throws SMIParseException;

  /**
   * Parses modules in the current parser mode without storing them.
   */
  void checkModules(InputStream in) throws SMIParseException;

  /**
   * Parses modules without storing them and returns their infos.
   */
  IModuleInfo[] checkModules(InputStream in, boolean lenientSyntaxCheck)
    throws SMIParseException;

  /**
   * Reads the names and imports of the modules of a file.
   */
  IModuleInfo[] getModuleInfo(File file) throws SMIParseException;

  /**
   * Reads the names and imports of the modules of a named stream.
   */
  IModuleInfo[] getModuleInfo(InputStream in, String name)
    throws SMIParseException;

  /**
   * Returns the infos of the stored modules.
   */
  IModuleInfo[] getModuleInfos() throws IOException;

  /**
   * Removes a stored module; false if it was not removed.
   */
  boolean removeModule(String moduleName) throws IOException;

  /**
   * Empties the repository.
   */
  void initialize() throws IOException;

  /**
   * Returns the stored modules.
   */
  IModule[] getModules() throws IOException;

  /**
   * Returns a stored module.
   */
  IModule getModule(String moduleName) throws IOException;

  /**
   * Returns the names of the stored modules.
   */
  String[] getModuleNames() throws IOException;

  /**
   * Returns a stored module followed by its objects.
   */
  IObject[] getObjects(String moduleName) throws IOException;

  /**
   * Returns the objects a stored module imports.
   */
  IObject[] getImportedObjects(String moduleName) throws IOException;

  /**
   * Returns the objects a stored module imports, with the module IDs of the table.
   */
  IObject[] getImportedObjects(String moduleName, Hashtable moduleIDs)
    throws IOException;

  /**
   * Returns true if modules cannot be stored or removed.
   */
  boolean isReadOnly();

  /**
   * Returns the text of a parse error.
   */
  String getErrorText(SMIParseException parseException);

  /**
   * Returns the text of an error code with its message.
   */
  String getErrorText(int errorCode, String message);

  /**
   * Sets the parser mode: 1 accurate, 2 lenient.
   */
  void setParserOptions(int options);

  int getParserOptions();

  /**
   * Returns the open repository directory, or null.
   */
  File getRepositoryDirectory();

  void removeRepositoryListener(RepositoryListener l);

  void addRepositoryListener(RepositoryListener l);

  /**
   * Sets the number of errors after which the parser stops.
   */
  void setMaxErrors(int maxErrors);

  int getMaxErrors();

  /**
   * Creates a module ID that is unique within the repository.
   */
  Integer createModuleID() throws IOException;
}
