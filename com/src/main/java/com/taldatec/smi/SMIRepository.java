package com.taldatec.smi;

import com.objectspace.jgl.Pair;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A repository of MIB modules and objects collected by the caller, e.g. from
 * SMIRepositoryManager.getModules.
 */
public class SMIRepository implements IRepository
{
  private MIBRepository rep = new MIBRepository();

  /**
   * Constructs an empty repository.
   */
  public SMIRepository()
  {
  }

  /**
   * Adds a module or an object. Call structureChanged when all are added.
   * @param o a module or object of the MIB model
   */
  public void addObject(IObject o)
  {
    rep.addObject((MIBObject)o);
  }

  /**
   * Resolves the OIDs of the added objects to numbers.
   */
  public void structureChanged()
  {
    rep.structureChanged();
  }

  public Enumeration objects()
  {
    return rep.objects();
  }

  /**
   * Splits an object instance name into its object class and instance
   * suffix, e.g. "sysDescr.0" into the OID of sysDescr and "0".
   * @param instanceName an instance name
   * @return element 0 is the ObjectID of the object class, element 1 the
   *         ObjectID of the instance suffix (null when there is none)
   * @throws IllegalArgumentException if the name does not resolve
   */
  public Vector getObjectClassOID(String instanceName)
  {
    ObjectID oid = rep.resolveOID(new ObjectID(instanceName));
    Pair pair = (oid == null) ? null : rep.getSplittedObjectID(oid);
    if ((pair == null) || (pair.first == null)) {
      throw new IllegalArgumentException("Unknown object instance " + instanceName);
    }
    Vector v = new Vector(2);
    v.addElement(pair.first);
    v.addElement(pair.second);
    return v;
  }
}
