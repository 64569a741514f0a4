/*
 * Builds a MIBRepository from the TEST-MIB objects that MIBTextFormatTest compiles into a
 * temporary folder. It then checks that IndexConverter formats the index of a tEntry instance OID
 * through one ValueConverter per index object.
 */
package org.snmp4j.clt;

import static org.junit.Assert.assertEquals;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.ValueConverter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexConverterTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void keyOfATwoIndexInstance() throws Exception {
    DefaultRepositoryManager repMan = MIBTextFormatTest.compile(folder);
    MIBRepository rep = new MIBRepository(repMan.getObjects("TEST-MIB"));
    rep.structureChanged();
    MIBObjectType entry = (MIBObjectType)rep.getObject("tEntry");
    IndexStruct[] is = entry.getIndexPart().getIndexStruct(rep);
    // The suffix splits into the first index 5 and a string with length 4 followed by its four
    // octets, which the second converter shows as eth0.
    ObjectID[] ids = rep.getIndexObjectIDs(new ObjectID("5.4.101.116.104.48"), is);
    ValueConverter[] conv = IndexConverter.getIndexValueConverter(rep, entry);
    assertEquals("5.eth0", IndexConverter.getIndexString(conv, is, ids));
    // the shortest array decides; no dot is left at the end
    assertEquals("5", IndexConverter.getIndexString(new ValueConverter[] { conv[0] }, is, ids));
  }
}
