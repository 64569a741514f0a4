/*
 * Formats and parses SNMP object identifiers and values using the definitions in a MIB repository,
 * loading MIB modules from a repository manager when needed. The constructor loads every module
 * whose name matches one of the given patterns. parse(String) can load one more module when the
 * OID text starts with an upper-case module name and a colon. format(int[]) turns an OID into an
 * object name followed by its table index, decoded through IndexConverter, and falls back to the
 * repository's plain path suffix when any step fails. Value formatting and parsing use a
 * ValueConverter built from the object's effective syntax and display hint.
 */
package org.snmp4j.clt;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.snmp.ValueConverter;
import com.objectspace.jgl.Pair;

import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Vector;
import java.util.regex.Pattern;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.OIDTextFormat;
import org.snmp4j.util.VariableTextFormat;

public class MIBTextFormat implements VariableTextFormat, OIDTextFormat {
  private RepositoryManager repMan;
  private MIBRepository rep;
  private PrintStream err;

  /**
   * repMan may be null, and then nothing is loaded and only objects already in rep are known;
   * loadModules reads repMan directly, so it is called only when a manager is present.
   */
  public MIBTextFormat(RepositoryManager repMan, MIBRepository rep,
                       String[] loadMIBs, PrintStream err) throws IOException {
    this.repMan = repMan;
    this.rep = rep;
    this.err = err;
    if (repMan != null) {
      loadModules(loadMIBs);
    }
  }

  /**
   * Each pattern must match a whole module name, since matches() is used rather than find(). For
   * each match, the module's imported objects are added to rep before the module and its own
   * objects. structureChanged is called once after all patterns, even when no module matched.
   */
  public void loadModules(String[] moduleRegexs) throws IOException {
    String[] modules = repMan.getModuleNames();
    for (int i=0; i<moduleRegexs.length; i++) {
      Pattern p = Pattern.compile(moduleRegexs[i]);
      for (int j=0; j<modules.length; j++) {
        if (p.matcher(modules[j]).matches()) {
          MIBModule module = repMan.getModule(modules[j],true);
          MIBObject[] impObjects = repMan.getImportedObjects(modules[j]);
          rep.addAllObjects(impObjects);
          rep.addObject(module);
          rep.addAllObjects(module.getObjects());
          err.println("MIB '"+modules[j]+"' loaded successfully");
        }
      }
    }
    rep.structureChanged();
  }

  /**
   * With withOid true the result has the form "name.index = value". When no object type is known
   * for the OID, the converter is chosen by the variable's class. When conversion yields null, the
   * variable's own toString is used.
   */
  public String format(OID oid, Variable variable, boolean withOid) {
    StringBuffer formattedVar = new StringBuffer();
    if (withOid) {
      formattedVar.append(format(oid.getValue()));
      formattedVar.append(" = ");
    }
    MIBObjectType objectType =
        rep.getObjectType(new ObjectID(oid.getValue()));
    ValueConverter conv;
    if (objectType != null) {
      MIBTextualConvention tc =
          rep.getEffectiveSyntax(objectType.getSyntax());
      conv = new ValueConverter(objectType, tc.getSyntax(), tc.getDisplayHint());
    }
    else {
      conv = new ValueConverter(variable.getClass());
    }
    Object value = conv.toNative(variable, true);
    if (value != null) {
      formattedVar.append(value.toString());
    }
    else {
      formattedVar.append(variable.toString());
    }
    return formattedVar.toString();
  }

  public VariableBinding parseVariableBinding(String string) throws ParseException {
    return null;
  }

  public Variable parse(int syntax, String string) throws ParseException {
    return null;
  }

  /**
   * Returns null when the OID has no object type in the repository. Otherwise the text is
   * converted with the converter built from the type's effective syntax and display hint.
   */
  public Variable parse(OID oid, String string) throws ParseException {
    ValueConverter conv = null;
    MIBObjectType objectType =
        rep.getObjectType(new ObjectID(oid.getValue()));
    if (objectType != null) {
      MIBTextualConvention tc =
          rep.getEffectiveSyntax(objectType.getSyntax());
      conv = new ValueConverter(objectType, tc.getSyntax(), tc.getDisplayHint());
    }
    if (conv == null) {
      return null;
    }
    return conv.fromString(string);
  }

  public String format(int[] oid) {
    return getPathSuffixWithIndex(new ObjectID(oid));
  }

  /**
   * For "IF-MIB:ifDescr" the part before the colon is passed to loadModules as a pattern and
   * "ifDescr" is then resolved. Text such as "ifDescr", which starts in lower case, skips loading
   * and is resolved as given.
   */
  public int[] parse(String oidString) throws ParseException {
    String objName = oidString;
    // if name starts with lower case then do not try to load it
    if (Character.isUpperCase(objName.charAt(0))) {
      // try to parse MIB name
      int d = objName.indexOf(':');
      if (d > 0) {
        String moduleName = objName.substring(0, d);
        // try to load this module if needed; without a repository manager only the
        // repository's objects are known
        try {
          if (repMan != null) {
            loadModules(new String[] { moduleName });
          }
        } catch (IOException e) {
          throw new ParseException("MIB module '" + moduleName + "' not found",
                                   0);
        }
        objName = objName.substring(d + 1);
      }
    }
    // Every ParseException here reports offset 0, because no position within the string is
    // tracked.
    ObjectID oid = rep.resolveOID(new ObjectID(objName));
    if (oid == null) {
      throw new ParseException("Could not resolve OID '" + oidString + "'", 0);
    }
    try {
      return oid.asIntArray();
    } catch (ObjectIDFormatException ex) {
      throw new ParseException("Could not resolve OID '" + oid + "'",
                               0);
    }
  }

  /**
   * Splits the OID into a known object prefix and an instance suffix. For a column of a table, the
   * result is the column's name, a dot, and the converted index values joined by dots.
   */
  public String getPathSuffixWithIndex(ObjectID oid) {
    Pair pair = null;
    try {
      pair = rep.getSplittedObjectID(oid);
      // With no suffix there is no instance part to decode, so the plain path suffix is enough.
      if ((pair.second == null) || (((ObjectID)pair.second).size() == 0)) {
        return rep.getPathSuffix(oid);
      }
      ObjectID prefix = ((ObjectID)pair.first);
      ObjectID suffix = ((ObjectID)pair.second);
      MIBObject hit = rep.getObject(prefix);
      MIBObjectType tableType = (MIBObjectType)rep.getParent(hit);
      if (tableType != null) {
        // An augmenting table has no index of its own. Its index part then names the augmented
        // table as its first entry, and that table's indexes are used.
        if (tableType.getIndexPart().isAugment()) {
          // IS points to the augmented table, always one object ID
          tableType = (MIBObjectType)rep.getObject(tableType.getIndexPart().getIndexPart()[0]);
        }
        IndexStruct[] indexes =
            tableType.getIndexPart().getIndexStruct(rep);
        if (indexes == null) {
          return rep.getPathSuffix(oid);
        }
        try {
          ObjectID[] indexIds =
              rep.getIndexObjectIDs(suffix, indexes);
          ValueConverter[] conv = getIndexValueConverter(tableType);
          return hit.getName()+"."+
              IndexConverter.getIndexString(conv, indexes, indexIds);
        }
        catch (NullPointerException npex) {
          return rep.getPathSuffix(oid);
        }
      }
      else {
        return rep.getPathSuffix(oid);
      }
    }
    catch (Exception ex) {
      return rep.getPathSuffix(oid);
    }
  }

  /**
   * Generates the value converter for all columnar objects of the given
   * table type.
   *
   * @param type
   *    a MIB table object.
   * @return
   *    a value converter for each of the columnar objects of the provided
   *    table object.
   */
  private ValueConverter[] getIndexValueConverter(MIBObjectType type) {
    // Returns null for a non-table. The column list is fetched before the cache check, so it is
    // read on every call.
    if (!type.isTable()) {
      return null;
    }
    Vector columns = rep.getColumnarObjectsOfTable(type, true, false);
    if (type.userObject instanceof ValueConverter[]) {
      return (ValueConverter[])type.userObject;
    }
    ValueConverter[] conv = new ValueConverter[columns.size()];
    for (int i=0; i<conv.length; i++) {
      MIBObjectType col = (MIBObjectType)columns.elementAt(i);
      MIBTextualConvention tc =
          rep.getEffectiveSyntax(col.getSyntax());
      conv[i] = new ValueConverter(col, tc.getSyntax(), tc.getDisplayHint());
    }
    // The converters are cached in the table type's userObject, so later calls for the same table
    // return this same array.
    type.userObject = conv;
    return conv;
  }
}
