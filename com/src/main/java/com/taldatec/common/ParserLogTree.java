package com.taldatec.common;

import com.klg.jclass.datasource.DataModel;
import com.klg.jclass.datasource.DataModelException;
import com.klg.jclass.datasource.DataModelListener;
import com.klg.jclass.datasource.DataTableModel;
import com.klg.jclass.datasource.MetaData;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * The data model of the ParserLog grid: one row per compiled file, and under each file row either
 * the names of the modules it holds or the errors found in it.
 * <p>
 * A file row is its file entry, an Object[] of: [0] Integer row number (from 1), [1] String file
 * name, [2] Integer number of errors, [3] the File or MIBCompiler.ZipReference. The file table
 * carries the List of entries as user data "files"; an error table carries its List of
 * SMIParseException as "errors" (row i = element i) and its file entry as "file".
 */
public class ParserLogTree implements DataModel {

    private MetaData filesMetaData =
        new MetaData(new String[] {"No.", "Name", "Errors", "File"});
    private MetaData modulesMetaData = new MetaData(new String[] {"Module"});
    private MetaData errorsMetaData = new MetaData(new String[] {"Line", "Column", "Error"});
    private DataTableModel fileTable = new DataTableModel(filesMetaData);
    private Vector files = new Vector();
    private DataModelListener listener;

    public ParserLogTree() {
        filesMetaData.addChild(modulesMetaData);
        filesMetaData.addChild(errorsMetaData);
        fileTable.setUserData("files", files);
    }

    public DataTableModel getTable() {
        return fileTable;
    }

    /** Sets the listener that refreshFinished tells of changed rows. */
    public void setDataModelListener(DataModelListener listener) {
        this.listener = listener;
    }

    /** Lets the listener rebuild all rows, collapsed. */
    public void requeryAll(DataModelListener listener) throws DataModelException {
        listener.dataChanged(true);
    }

    /** Tells the listener that rows were added or replaced. */
    public void refreshFinished() {
        if (listener != null) {
            listener.dataChanged(false);
        }
    }

    public MetaData getErrorsListMetaData() {
        return errorsMetaData;
    }

    /** Returns the error table under the file row, or null. */
    public DataTableModel getErrorTable(long fileRowBookmark) {
        return fileTable.getTable(fileRowBookmark, errorsMetaData);
    }

    /** Returns the file entries, in row order. */
    public List getFiles() {
        return files;
    }

    /**
     * Adds a file row with the error's rows if error is not null, otherwise with the module
     * names.
     */
    public void add(File file, SMIParseException error, Vector modules)
        throws DataModelException {
        add(file, file.getName(), error, modules);
    }

    /** Adds a zip entry's row like add(File, ...). */
    public void add(MIBCompiler.ZipReference file, SMIParseException error, Vector modules)
        throws DataModelException {
        add(file, new File(file.entry.getName()).getName(), error, modules);
    }

    private void add(Object file, String name, SMIParseException error, Vector modules) {
        Object[] entry = new Object[] {new Integer(files.size() + 1), name, null, file};
        files.add(entry);
        setChildren(fileTable.addRow(entry), entry, error, modules);
    }

    /** Replaces the children of the file row at the index with the module names. */
    public void replaceModules(Integer fileRowIndex, Vector modules) {
        int row = fileRowIndex.intValue();
        setChildren(fileTable.getBookmark(row), (Object[]) files.get(row), null, modules);
    }

    /** Replaces the children of the file row at the index with the error's rows. */
    public void replaceErrors(Integer fileRowIndex, SMIParseException error)
        throws DataModelException {
        int row = fileRowIndex.intValue();
        setChildren(fileTable.getBookmark(row), (Object[]) files.get(row), error, null);
    }

    /**
     * Builds the child table of a file row: the errors of the error's list (or the error alone)
     * if error is not null, otherwise the module names. Updates the entry's error count.
     */
    private void setChildren(long bookmark, Object[] entry, SMIParseException error,
                             Vector modules) {
        DataTableModel table;
        if (error != null) {
            List errors = error.getErrorList();
            if (errors == null || errors.isEmpty()) {
                errors = new Vector();
                errors.add(error);
            }
            table = new DataTableModel(errorsMetaData);
            for (int i = 0; i < errors.size(); i++) {
                SMIParseException e = (SMIParseException) errors.get(i);
                boolean located = e.fileError != null;
                table.addRow(new Object[] {
                    new Integer(located ? e.fileError.getLine() : 0),
                    new Integer(located ? e.fileError.getColumn() : 0),
                    String.valueOf(e.getMessage())});
            }
            table.setUserData("errors", errors);
            table.setUserData("file", entry);
            entry[2] = new Integer(errors.size());
        }
        else {
            table = new DataTableModel(modulesMetaData);
            for (int i = 0; i < modules.size(); i++) {
                table.addRow(new Object[] {modules.get(i)});
            }
            entry[2] = new Integer(0);
        }
        fileTable.setTable(bookmark, table);
    }
}
