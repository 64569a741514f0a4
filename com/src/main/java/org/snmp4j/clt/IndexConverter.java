package org.snmp4j.clt;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.ValueConverter;

import java.util.Vector;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

/**
 * Static helpers that turn table instance sub-identifiers into SNMP4J variables and into dotted
 * key strings.
 */
public class IndexConverter {
  /**
   * Returns a Variable from <code>id</code> as it would be if the MIB index
   * struct <code>is</code> were found in a variable binding.
   */
  public static Variable getIndexVariable(IndexStruct is,
                                          ObjectID id) {
    try {
      // base type codes as defined by the MIB repository
      switch (is.baseType) {
        case 5:
          return new IpAddress(id.toString());
        case 9:
          return
              new TimeTicks(id.getLastSubID());
        case 12:
          // first sub-identifier is the address type
          String id_s = id.toString();
          return new IpAddress(id_s.substring(id_s.indexOf(".")+1));
        case 0:
          // The cast keeps only the low 32 bits, so a sub-identifier of 4294967295 yields
          // Integer32 -1.
          return new Integer32((int)id.getLastSubID() & 0xffffffff);
        case 1:
          // Only a non-IMPLIED index of varying length takes the suffix; fixed-length or IMPLIED
          // indexes use every sub-identifier.
          if (!is.impliedLength &&
              (is.minLength != is.maxLength)) {
            // length included in instance id, i.e. last subid
            ObjectID ls_id =
                id.getSuffix(id.size()-1);
            // generate raw byte array
            return new OctetString(ls_id.asByteArray());
          }
          else {
            return new OctetString(id.asByteArray());
          }
        default:
          if (!is.impliedLength &&
              (is.minLength != is.maxLength)) {
            // length included in instance id, i.e. last subid
            ObjectID ls_id = id.getSuffix(id.size()-1);
            return new OID(ls_id.toString());
          }
          else {
            return new OID(id.toString());
          }
      }
    }
    catch (Exception ex) {
      // Any conversion failure falls back to the plain OID form of id instead of propagating.
      return new OID(id.toString());
    }
  }

  /**
   * Pairs structs and IDs by position; surplus entries of the longer array are ignored, e.g. 3
   * structs and 2 IDs give 2 variables.
   */
  public static Variable[] getIndexVariables(IndexStruct[] is,
                                             ObjectID[] oids) {
    int count = Math.min(is.length, oids.length);
    Variable[] vars = new Variable[count];
    for (int i=0; i<count; i++) {
      vars[i] = getIndexVariable(is[i], oids[i]);
    }
    return vars;
  }

  /**
   * Return the string representation of a table index value for use
   * as a key.
   */
  public static String getIndexString(ValueConverter conv,
                                      IndexStruct is, ObjectID id) {
    Object value = conv.toNative(getIndexVariable(is, id), true);
    if (value == null) {
      // "?" keeps one field per index in the key when the converter yields no native value.
      return "?";
    }
    return value.toString();
  }

  /**
   * Gets the key of a table instance.
   */
  public static String getIndexString(ValueConverter[] conv,
                                      IndexStruct[] is,
                                      ObjectID[] indexIds) {
    StringBuffer key = new StringBuffer();
    // Stops at the shortest of the three arrays.
    for (int i=0; i<is.length && i<indexIds.length && i<conv.length; i++) {
      key.append(getIndexString(conv[i], is[i], indexIds[i]));
      // The dot is added only when all three arrays have a next element, so the key never ends in
      // a dot, e.g. "1" and "eth0" give "1.eth0".
      if ((i+1 < is.length) && (i+1 < indexIds.length) &&
          (i+1 < conv.length)) {
        key.append(".");
      }
    }
    return key.toString();
  }


  /**
   * Generates the value converter for all columnar objects of the given
   * table type.
   *
   * @param rep
   *    a MIB repository.
   * @param type
   *    a MIB table object.
   * @return
   *    a value converter for each of the columnar objects of the provided
   *    table object.
   */
  public static ValueConverter[] getIndexValueConverter(MIBRepository rep,
      MIBObjectType type) {
    if (!type.isTable()) {
      // Non-table types give null, not an empty array; callers must check before using the result.
      return null;
    }
    // One converter per column, in the order the repository returns the columns.
    Vector columns = rep.getColumnarObjectsOfTable(type, true, false);
    ValueConverter[] conv = new ValueConverter[columns.size()];
    for (int i=0; i<conv.length; i++) {
      MIBObjectType col = (MIBObjectType)columns.elementAt(i);
      MIBTextualConvention tc =
          rep.getEffectiveSyntax(col.getSyntax());
      conv[i] = new ValueConverter(col, tc.getSyntax(), tc.getDisplayHint());
    }
    return conv;
  }

}
