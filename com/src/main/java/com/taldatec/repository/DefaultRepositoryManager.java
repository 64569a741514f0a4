package com.taldatec.repository;

import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.smi.IObject;
import com.taldatec.smi.event.ImportModuleEvent;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.smiparser.SMIParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
    Compiles MIB modules into a repository and reads them back.
    <p>
    A repository is a directory with one file per module, named exactly
    after the module and holding the module in serialized form, with its OIDs
    resolved to numbers. A zip or jar of such a directory can serve as a
    repository through a RepositoryListener. With no directory open, or for a
    module not in it, modules are read, written and deleted through the
    listeners' events, and the module names come from their listModuleNames.
    The directory also holds the file ".moduleid" with the last module ID
    created.
*/

public class DefaultRepositoryManager extends RepositoryManager {

    /** Parser option: strict syntax check. */
    public static final int ACCURATE = 1;
    /** Parser option: lenient syntax check; imported names are not checked. */
    public static final int LENIENT = 2;

    /** Error code: a module imports from a module that is not found. */
    public static final int IMPORT_MODULE_NOT_FOUND = 101;
    /** Error code: a module imports names its source module does not define. */
    public static final int IMPORTED_NAME_UNDEFINED = 102;

    private static final String ID_FILE = ".moduleid";

    /** Prints a line for every module stored when true. */
    public boolean verbose = true;

    private File directory;
    private int options = ACCURATE;
    private int maxErrors = 100;
    private int lastModuleID = -1;
    private Vector repositoryListeners = new Vector(2);

    /**
        Constructs a manager with no repository directory open.
    */
    public DefaultRepositoryManager() {
    }

    /**
        Opens a repository directory, creating it if it does not exist.
        @param directory the repository directory
        @throws IOException if it is not a directory and cannot be created
    */
    public void open(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot open repository directory " + directory.getPath());
        }
        this.directory = directory;
        lastModuleID = -1;
    }

    public File getRepositoryDirectory() {
        return directory;
    }

    public void addRepositoryListener(RepositoryListener l) {
        if (!repositoryListeners.contains(l)) {
            repositoryListeners.addElement(l);
        }
    }

    /**
        Sets the parser mode.
        @param options ACCURATE or LENIENT
    */
    public void setOptions(int options) {
        this.options = options;
    }

    public int getOptions() {
        return options;
    }

    /**
        Sets the number of errors after which the parser stops.
        @param maxErrors maximum number of errors
    */
    public void setMaxErrors(int maxErrors) {
        this.maxErrors = maxErrors;
    }

    public int getMaxErrors() {
        return maxErrors;
    }

    /**
        Parses a MIB file, checks its imports against the stored modules and
        the other modules of the file, and stores each module with a new
        module ID and its OIDs resolved to numbers.
        @param file the MIB file
        @return the infos of the stored modules
        @throws SMIParseException on parse errors, unresolved imports or I/O
                errors (SMIParseException.IO_ERROR)
    */
    public ModuleInfo[] addModules(File file) throws SMIParseException {
        MIBModule[] modules = parse(file, options);
        Vector imported = resolveImports(modules, null, options);
        try {
            for (int i = 0; i < modules.length; i++) {
                modules[i].setModuleID(createModuleID());
            }
            buildRepository(modules, imported);
            for (int i = 0; i < modules.length; i++) {
                saveModule(modules[i]);
            }
        }
        catch (IOException ex) {
            throw ioError(file.getPath(), ex);
        }
        return getModuleInfos(modules);
    }

    /**
        Checks MIB modules in the current parser mode without storing them.
        @param in the MIB text
        @return the infos of the modules
        @throws SMIParseException on parse errors or unresolved imports
    */
    public ModuleInfo[] checkModules(InputStream in) throws SMIParseException {
        return checkModules(in, options == LENIENT);
    }

    /**
        Checks MIB modules, including their imports against the stored
        modules, without storing them.
        @param in the MIB text
        @param lenientSyntaxCheck true for the LENIENT mode, false for ACCURATE
        @return the infos of the modules
        @throws SMIParseException on parse errors or unresolved imports
    */
    public ModuleInfo[] checkModules(InputStream in, boolean lenientSyntaxCheck)
        throws SMIParseException
    {
        int mode = lenientSyntaxCheck ? LENIENT : ACCURATE;
        MIBModule[] modules = SMIParser.parseModules(reader(in), mode, maxErrors);
        resolveImports(modules, null, mode);
        return getModuleInfos(modules);
    }

    /**
        Reads the names and imported module names of the modules of a file.
        @param file the MIB file
        @return the infos of its modules
        @throws SMIParseException on syntax or I/O errors
    */
    public ModuleInfo[] getModuleInfo(File file) throws SMIParseException {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return SMIParser.parseModuleInfos(reader(in));
            }
            finally {
                in.close();
            }
        }
        catch (IOException ex) {
            throw ioError(file.getPath(), ex);
        }
    }

    /**
        Reads the names and imported module names of the modules of a stream.
        @param in the MIB text
        @param name name of the stream, e.g. its file name (not needed here)
        @return the infos of its modules
        @throws SMIParseException on syntax or I/O errors
    */
    public ModuleInfo[] getModuleInfo(InputStream in, String name)
        throws SMIParseException
    {
        return SMIParser.parseModuleInfos(reader(in));
    }

    /**
        Parses MIB modules into a new repository. Every IMPORTS clause is
        resolved through the listener's importModule (modules of the same text
        excepted), and the module IDs come from its createModuleID. The
        repository holds the modules, their objects and the imported objects,
        with the OIDs resolved.
        @param in the MIB text
        @param listener supplies imported modules and module IDs
        @return the repository
        @throws SMIParseException on parse errors or unresolved imports
    */
    public MIBRepository createRepository(InputStream in, ImportModuleListener listener)
        throws SMIParseException
    {
        MIBModule[] modules = SMIParser.parseModules(reader(in), options, maxErrors);
        for (int i = 0; i < modules.length; i++) {
            modules[i].setModuleID(listener.createModuleID(modules[i].getModuleName()));
        }
        Vector imported;
        try {
            imported = resolveImports(modules, listener, options);
        }
        catch (SMIParseException ex) {
            for (int i = 0; i < modules.length; i++) {
                listener.freeModuleID(modules[i].getModuleID(), modules[i].getModuleName());
            }
            throw ex;
        }
        return buildRepository(modules, imported);
    }

    /**
        Stores a module as it is, replacing a stored module of the same name.
        A module without a module ID gets a new one.
        @param module the module
        @throws IOException if it cannot be written
    */
    public void saveModule(MIBModule module) throws IOException {
        if (module.getModuleID() == null) {
            module.setModuleID(createModuleID());
        }
        OutputStream out;
        if (directory != null) {
            out = new FileOutputStream(new File(directory, module.getModuleName()));
        }
        else {
            RepositoryEvent e = new RepositoryEvent(this, module.getModuleName(), module);
            for (int i = 0; (i < repositoryListeners.size()) && (e.getOutputStream() == null); i++) {
                listener(i).writeModule(e);
            }
            out = e.getOutputStream();
            if (out == null) {
                throw new IOException("No repository to store MIB module "
                                      + module.getModuleName());
            }
        }
        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(out));
        try {
            oos.writeObject(module);
        }
        finally {
            oos.close();
        }
        if (verbose) {
            System.out.println("MIB module " + module.getModuleName() + " stored");
        }
    }

    /**
        Reads a stored module.
        @param moduleName name of the module
        @param resolved true to have OIDs that are still symbolic (e.g. of a
               module stored by saveModule unresolved) resolved to numbers
               against the module's imports; false to get it as stored
        @return the module
        @throws IOException if the module is not stored or cannot be read
    */
    public MIBModule getModule(String moduleName, boolean resolved) throws IOException {
        MIBModule module = readModule(moduleName);
        if (module == null) {
            throw new IOException("MIB module " + moduleName + " not found");
        }
        if (resolved && !isResolved(module)) {
            MIBRepository rep = new MIBRepository();
            rep.addAllObjects(getImportedObjects(module, null));
            rep.addObject(module);
            rep.addAllObjects(module.getObjects());
            rep.structureChanged();
        }
        return module;
    }

    /**
        Reads all stored modules.
        @return the modules, resolved as by getModule(name, true)
        @throws IOException if a module cannot be read
    */
    public MIBModule[] getModules() throws IOException {
        String[] names = getModuleNames();
        MIBModule[] modules = new MIBModule[names.length];
        for (int i = 0; i < names.length; i++) {
            modules[i] = getModule(names[i], true);
        }
        return modules;
    }

    /**
        Returns the names of the stored modules, sorted: the module files of
        the directory and the names the listeners list.
        @return module names
        @throws IOException never by this implementation
    */
    public String[] getModuleNames() throws IOException {
        Vector names = new Vector();
        if (directory != null) {
            File[] files = directory.listFiles();
            for (int i = 0; (files != null) && (i < files.length); i++) {
                if (files[i].isFile()) {
                    addModuleName(names, files[i].getName());
                }
            }
        }
        for (int i = 0; i < repositoryListeners.size(); i++) {
            String[] listed = listener(i).listModuleNames();
            for (int j = 0; (listed != null) && (j < listed.length); j++) {
                addModuleName(names, listed[j]);
            }
        }
        Collections.sort(names);
        String[] s = new String[names.size()];
        names.copyInto(s);
        return s;
    }

    /**
        Returns the infos of the stored modules.
        @return module names with their imported module names
        @throws IOException if a module cannot be read
    */
    public ModuleInfo[] getModuleInfos() throws IOException {
        String[] names = getModuleNames();
        MIBModule[] modules = new MIBModule[names.length];
        for (int i = 0; i < names.length; i++) {
            modules[i] = getModule(names[i], false);
        }
        return getModuleInfos(modules);
    }

    public MIBObject[] getObjects(String moduleName) throws IOException {
        MIBModule module = getModule(moduleName, true);
        MIBObject[] objects = module.getObjects();
        MIBObject[] all = new MIBObject[objects.length + 1];
        all[0] = module;
        System.arraycopy(objects, 0, all, 1, objects.length);
        return all;
    }

    public MIBObject[] getImportedObjects(String moduleName) throws IOException {
        return getImportedObjects(getModule(moduleName, false), null);
    }

    /**
        Returns the objects a stored module imports, with the module IDs of a
        caller's own repository.
        @param moduleIDs maps the name of an imported module to the module ID
               its objects are given; objects of modules not in it keep their
               stored module ID
        @param moduleName name of the module
        @return the imported objects that were found
        @throws IOException if the module is not stored or cannot be read
    */
    public MIBObject[] getImportedObjects(Hashtable moduleIDs, String moduleName)
        throws IOException
    {
        return getImportedObjects(getModule(moduleName, false), moduleIDs);
    }

    /**
        Removes a stored module.
        @param moduleName name of the module
        @return true if it was removed
        @throws IOException never by this implementation
    */
    public boolean removeModule(String moduleName) throws IOException {
        if ((directory != null) && new File(directory, moduleName).isFile()) {
            return new File(directory, moduleName).delete();
        }
        RepositoryEvent e = new RepositoryEvent(this, moduleName);
        for (int i = 0; (i < repositoryListeners.size()) && !e.isModuleDeleted(); i++) {
            listener(i).deleteModule(e);
        }
        return e.isModuleDeleted();
    }

    /**
        Empties the repository: removes every stored module and the module ID
        counter, so that module IDs start again at 1.
        @throws IOException if a module cannot be removed
    */
    public void initialize() throws IOException {
        String[] names = getModuleNames();
        for (int i = 0; i < names.length; i++) {
            if (!removeModule(names[i])) {
                throw new IOException("Cannot remove MIB module " + names[i]);
            }
        }
        if (directory != null) {
            new File(directory, ID_FILE).delete();
        }
        lastModuleID = -1;
    }

    /**
        Creates a module ID unique within the repository. The last ID is kept
        in the repository directory across runs; without a directory the IDs
        continue from the highest ID of the stored modules.
        @return a new module ID
        @throws IOException if the ID file cannot be read or written
    */
    public synchronized Integer createModuleID() throws IOException {
        if (lastModuleID < 0) {
            lastModuleID = 0;
            File f = (directory == null) ? null : new File(directory, ID_FILE);
            if ((f != null) && f.isFile()) {
                BufferedReader in = new BufferedReader(new FileReader(f));
                try {
                    lastModuleID = Integer.parseInt(in.readLine().trim());
                }
                finally {
                    in.close();
                }
            }
            else {
                String[] names = getModuleNames();
                for (int i = 0; i < names.length; i++) {
                    lastModuleID = Math.max(lastModuleID,
                                            getModule(names[i], false).getModuleID().intValue());
                }
            }
        }
        lastModuleID++;
        if (directory != null) {
            FileWriter out = new FileWriter(new File(directory, ID_FILE));
            try {
                out.write(Integer.toString(lastModuleID));
            }
            finally {
                out.close();
            }
        }
        return Integer.valueOf(lastModuleID);
    }

    /**
        Returns the text of an error with its location.
        @param e the error
        @return the error text
        @see #getErrorText(SMIParseException, boolean)
    */
    public static String getErrorText(SMIParseException e) {
        return getErrorText(e, true);
    }

    /**
        Returns the text of an error: "Error code: message" and the location
        " at line L, column C" when asked for, known and not yet in the
        message (syntax error messages give it). The messages name the
        offending objects.
        @param e the error
        @param withLocation true to add the location
        @return the error text
    */
    public static String getErrorText(SMIParseException e, boolean withLocation) {
        StringBuffer buf = new StringBuffer("Error ");
        buf.append(e.errorType);
        buf.append(": ");
        buf.append(e.getMessage());
        if (withLocation && e.hasLocationInfo() && (e.getMessage().indexOf(" at line ") < 0)) {
            buf.append(" at line ");
            buf.append(e.fileError.getLine());
            buf.append(", column ");
            buf.append(e.fileError.getColumn());
        }
        return buf.toString();
    }

    private static Reader reader(InputStream in) {
        // MIB files are ASCII; Latin-1 reads any other byte as one character
        return new InputStreamReader(new BufferedInputStream(in), StandardCharsets.ISO_8859_1);
    }

    private MIBModule[] parse(File file, int mode) throws SMIParseException {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return SMIParser.parseModules(reader(in), mode, maxErrors);
            }
            finally {
                in.close();
            }
        }
        catch (IOException ex) {
            throw ioError(file.getPath(), ex);
        }
    }

    /**
        Builds a repository of the modules, their objects and the imported
        objects, and resolves the OIDs.
    */
    private static MIBRepository buildRepository(MIBModule[] modules, Vector imported) {
        MIBRepository rep = new MIBRepository();
        MIBObject[] objects = new MIBObject[imported.size()];
        imported.copyInto(objects);
        rep.addAllObjects(objects);
        for (int i = 0; i < modules.length; i++) {
            rep.addObject(modules[i]);
            rep.addAllObjects(modules[i].getObjects());
        }
        rep.structureChanged();
        return rep;
    }

    /**
        Resolves the imports of parsed modules against each other and against
        the listener, or the stored modules when the listener is null. In the
        LENIENT mode names a module does not define are not errors.
        @return the imported objects of modules not among the parsed ones
        @throws SMIParseException with all errors in its error list
    */
    private Vector resolveImports(MIBModule[] modules, ImportModuleListener listener, int mode)
        throws SMIParseException
    {
        Hashtable sources = new Hashtable();
        for (int i = 0; i < modules.length; i++) {
            sources.put(modules[i].getModuleName(), modules[i].getObjects());
        }
        Hashtable externals = new Hashtable();
        Vector imported = new Vector();
        Vector errors = new Vector();
        for (int i = 0; i < modules.length; i++) {
            MIBImport[] imports = modules[i].getImports();
            for (int j = 0; (imports != null) && (j < imports.length); j++) {
                String source = imports[j].getSource();
                MIBObject[] objects = (MIBObject[])sources.get(source);
                boolean external = (objects == null);
                if (external) {
                    objects = (MIBObject[])externals.get(source);
                }
                if (external && (objects == null)) {
                    try {
                        objects = getSourceObjects(source, listener);
                    }
                    catch (IOException ex) {
                        errors.addElement(ioError(source, ex));
                        continue;
                    }
                }
                if (objects == null) {
                    errors.addElement(error(IMPORT_MODULE_NOT_FOUND,
                                            modules[i].getModuleName() + " imports from " + source
                                            + ", a module not found",
                                            MIBRepository.buildVector(new String[] { source })));
                    continue;
                }
                if (external) {
                    externals.put(source, objects);
                }
                Vector missing = new Vector();
                String[] names = imports[j].getImports();
                for (int k = 0; (names != null) && (k < names.length); k++) {
                    MIBObject o = findObject(objects, names[k]);
                    if (o == null) {
                        missing.addElement(names[k]);
                    }
                    else if (external && !imported.contains(o)) {
                        imported.addElement(o);
                    }
                }
                if (!missing.isEmpty() && (mode != LENIENT)) {
                    errors.addElement(error(IMPORTED_NAME_UNDEFINED,
                                            modules[i].getModuleName() + " imports " + names(missing)
                                            + " from " + source + ", which does not define them",
                                            missing));
                }
            }
        }
        if (!errors.isEmpty()) {
            SMIParseException ex = (SMIParseException)errors.firstElement();
            ex.setErrorList(errors);
            throw ex;
        }
        return imported;
    }

    private static String names(Vector names) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            buf.append((i == 0) ? "" : ", ");
            buf.append(names.elementAt(i));
        }
        return buf.toString();
    }

    private static SMIParseException ioError(String name, IOException ex) {
        return new SMIParseException(name + ": " + ex.getMessage(), SMIParseException.IO_ERROR);
    }

    private static SMIParseException error(int code, String message, Vector names) {
        SMIParseException ex = new SMIParseException(message, code);
        ex.objects = names;
        return ex;
    }

    /**
        Gets the objects of an imported module from the listener, or from the
        stored modules when the listener is null.
        @return the objects, or null if the module is not found
    */
    private MIBObject[] getSourceObjects(String moduleName, ImportModuleListener listener)
        throws IOException
    {
        if (listener == null) {
            MIBModule module = readModule(moduleName);
            return (module == null) ? null : module.getObjects();
        }
        ImportModuleEvent e = new ImportModuleEvent(this, moduleName);
        listener.importModule(e);
        IObject[] objects = e.getObjects();
        if (objects == null) {
            return null;
        }
        MIBObject[] mibObjects = new MIBObject[objects.length];
        System.arraycopy(objects, 0, mibObjects, 0, objects.length);
        return mibObjects;
    }

    private static MIBObject findObject(MIBObject[] objects, String name) {
        for (int i = 0; i < objects.length; i++) {
            if (name.equals(objects[i].getName())) {
                return objects[i];
            }
        }
        return null;
    }

    /**
        Collects the objects a module imports from the stored modules.
        @param module the importing module
        @param moduleIDs module name to module ID for the found objects, or null
    */
    private MIBObject[] getImportedObjects(MIBModule module, Hashtable moduleIDs)
        throws IOException
    {
        Vector found = new Vector();
        MIBImport[] imports = module.getImports();
        for (int i = 0; (imports != null) && (i < imports.length); i++) {
            MIBModule source = readModule(imports[i].getSource());
            String[] names = imports[i].getImports();
            if ((source == null) || (names == null)) {
                continue;
            }
            Integer id = (moduleIDs == null) ? null
                : (Integer)moduleIDs.get(source.getModuleName());
            for (int j = 0; j < names.length; j++) {
                MIBObject o = source.getObject(names[j]);
                if (o != null) {
                    if (id != null) {
                        o.setModuleID(id);
                    }
                    found.addElement(o);
                }
            }
        }
        MIBObject[] objects = new MIBObject[found.size()];
        found.copyInto(objects);
        return objects;
    }

    private static boolean isResolved(MIBModule module) {
        MIBObject[] objects = module.getObjects();
        for (int i = 0; i < objects.length; i++) {
            if ((objects[i].getOid() != null) && !objects[i].getOid().isNumeric()) {
                return false;
            }
        }
        return true;
    }

    private static ModuleInfo[] getModuleInfos(MIBModule[] modules) {
        ModuleInfo[] infos = new ModuleInfo[modules.length];
        for (int i = 0; i < modules.length; i++) {
            infos[i] = new ModuleInfo(modules[i].getModuleName(),
                                      modules[i].getImportedModuleNames());
        }
        return infos;
    }

    /**
        Adds a listed name that is a module name (letters, digits and hyphens,
        starting with an upper case letter) and not yet in the list.
    */
    private static void addModuleName(Vector names, String name) {
        if ((name.length() == 0) || !Character.isUpperCase(name.charAt(0))
            || names.contains(name)) {
            return;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i)) && (name.charAt(i) != '-')) {
                return;
            }
        }
        names.addElement(name);
    }

    private RepositoryListener listener(int i) {
        return (RepositoryListener)repositoryListeners.elementAt(i);
    }

    /**
        Reads a stored module from the directory or, when it is not there,
        through the first listener that supplies a stream.
        @return the module, or null if it is not found
    */
    private MIBModule readModule(String moduleName) throws IOException {
        InputStream in = null;
        if ((directory != null) && new File(directory, moduleName).isFile()) {
            in = new FileInputStream(new File(directory, moduleName));
        }
        else {
            RepositoryEvent e = new RepositoryEvent(this, moduleName);
            for (int i = 0; (i < repositoryListeners.size()) && (e.getInputStream() == null); i++) {
                listener(i).readModule(e);
            }
            in = e.getInputStream();
        }
        if (in == null) {
            return null;
        }
        try {
            return (MIBModule)new ObjectInputStream(new BufferedInputStream(in)).readObject();
        }
        catch (ClassNotFoundException ex) {
            throw new IOException(moduleName + " is not a stored MIB module");
        }
        catch (ClassCastException ex) {
            throw new IOException(moduleName + " is not a stored MIB module");
        }
        finally {
            in.close();
        }
    }
}
