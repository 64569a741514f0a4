/*
 * Checks ValueConverter in both directions: toNative turns SNMP4J values into text, using a
 * DISPLAY-HINT, the named numbers of an enumeration or BITS, or TimeTicks formatting. fromString
 * parses text back into the value and throws ParseException for text the syntax does not allow.
 * The octet cases round-trip, so formatting and parsing must agree octet for octet.
 */
package com.taldatec.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBSyntax;

import java.text.ParseException;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;

public class ValueConverterTest {

  /**
   * Builds a converter for a new object whose syntax is also passed directly, with an optional
   * display hint, null for none.
   */
  private static ValueConverter conv(MIBSyntax syntax, String hint) {
    MIBObjectType type = new MIBObjectType();
    type.setSyntax(syntax);
    return new ValueConverter(type, syntax, hint);
  }

  /**
   * Casting keeps the low 8 bits, so values such as 0xb2 can be written unsigned.
   */
  private static byte[] bytes(int... b) {
    byte[] r = new byte[b.length];
    for (int i = 0; i < b.length; i++) {
      r[i] = (byte)b[i];
    }
    return r;
  }

  /** Formats the octets by the hint, checks the text and that it parses back to the octets. */
  private static void roundTrip(String hint, byte[] value, String text) throws ParseException {
    ValueConverter c = conv(new MIBSyntax("OCTET STRING"), hint);
    assertEquals(text, c.toNative(new OctetString(value), true));
    assertArrayEquals(value, ((OctetString)c.fromString(text)).getValue());
  }

  /**
   * fail throws AssertionError, which the catch does not take, so only a ParseException lets the
   * call pass.
   */
  private static void assertBad(ValueConverter c, String text) {
    try {
      c.fromString(text);
      fail(text);
    }
    catch (ParseException expected) {
    }
  }

  @Test
  public void octetDisplayHints() throws ParseException {
    roundTrip("1x:", bytes(0, 0x1a, 0xb2, 0x3c), "00:1a:b2:3c");
    roundTrip("255a", "eth0".getBytes(), "eth0");
    // Four UTF-8 octets decode to one code point, which Java holds as a two-char surrogate pair.
    roundTrip("255t", bytes(0xf0, 0x9f, 0x98, 0x80), "\ud83d\ude00");
    // DateAndTime of RFC 2579: the last part repeats, "1a" takes one character
    roundTrip("2d-1d-1d,1d:1d:1d.1d,1a1d:1d",
              bytes(0x07, 0xc8, 5, 26, 13, 30, 15, 0, '-', 4, 0), "1992-5-26,13:30:15.0,-4:0");
    // repeat count from the first octet; the separator gives way to the terminator
    roundTrip("*1x:/1a", bytes(2, 0xab, 0xcd, 'z'), "ab:cd/z");
    ValueConverter mac = conv(new MIBSyntax("OCTET STRING"), "1x:");
    // 1g is not hex, and :: leaves an empty field, so both fail.
    assertBad(mac, "00:1g");
    assertBad(mac, "00::01");
  }

  @Test
  public void octetStringsWithoutHint() throws ParseException {
    MIBSyntax syntax = new MIBSyntax("OCTET STRING");
    // SIZE (0..4) limits values to four octets, which rejects "abcde" below.
    syntax.addRange(new MIBSyntax.Range("0", "4"));
    syntax.setSizeConstraint(true);
    ValueConverter c = conv(syntax, null);
    assertEquals("ab c", c.toNative(new OctetString("ab c".getBytes()), true));
    // Octets that are not printable are written as colon-separated hex.
    assertEquals("01:ff", c.toNative(new OctetString(bytes(1, 0xff)), true));
    // printable text that reads as hex is written as hex, so it parses back to the same octets
    assertEquals("61:62:3a:63:64", c.toNative(new OctetString("ab:cd".getBytes()), true));
    assertArrayEquals(bytes(1, 0xff), ((OctetString)c.fromString("01:ff")).getValue());
    // Text that does not read as hex is taken as its own octets.
    assertArrayEquals("ab c".getBytes(), ((OctetString)c.fromString("ab c")).getValue());
    assertBad(c, "abcde");
  }

  @Test
  public void enumerationsAndBits() throws ParseException {
    MIBSyntax syntax = new MIBSyntax("INTEGER");
    syntax.addNamedNumber(new MIBSyntax.NamedNumber("up", 1));
    syntax.addNamedNumber(new MIBSyntax.NamedNumber("down", 2));
    ValueConverter c = conv(syntax, null);
    // With true the label is added, with false the bare number is given, and 7 has no label, so it
    // stays plain.
    assertEquals("down(2)", c.toNative(new Integer32(2), true));
    assertEquals("2", c.toNative(new Integer32(2), false));
    assertEquals("7", c.toNative(new Integer32(7), true));
    // Label, label with its number, the number alone and the padded label all parse to 1; up(2)
    // has a mismatching number, and 3 and sideways are not defined.
    for (String text : new String[] { "up", "up(1)", "1", " up " }) {
      assertEquals(1, ((Integer32)c.fromString(text)).getValue());
    }
    assertBad(c, "up(2)");
    assertBad(c, "3");
    assertBad(c, "sideways");

    MIBSyntax bits = new MIBSyntax("BITS");
    bits.addNamedNumber(new MIBSyntax.NamedNumber("a", 0));
    bits.addNamedNumber(new MIBSyntax.NamedNumber("j", 9));
    ValueConverter b = conv(bits, null);
    // Bit 0 is the high bit of the first octet: 0x80 sets a, 0x41 in the second octet sets bits 9
    // and 15, and 15 has no name, so it is written as a number.
    assertEquals("a(0) j(9) 15", b.toNative(new OctetString(bytes(0x80, 0x41)), true));
    // Commas separate names, and j sets only 0x40; an empty text gives zero octets, and a bit
    // number such as 15 is rejected.
    assertArrayEquals(bytes(0x80, 0x40), ((OctetString)b.fromString("a, j(9)")).getValue());
    assertArrayEquals(bytes(), ((OctetString)b.fromString("")).getValue());
    assertBad(b, "a 15");
  }

  @Test
  public void integerHintsRangesAndTimeTicks() throws ParseException {
    MIBSyntax syntax = new MIBSyntax("Integer32");
    // The range -1000..'2710'H is -1000..10000; the hint d-2 puts two digits after the point, so
    // 1234 shows as 12.34 and -5 as -0.05.
    syntax.addRange(new MIBSyntax.Range("-1000", "'2710'H"));
    ValueConverter c = conv(syntax, "d-2");
    assertEquals("12.34", c.toNative(new Integer32(1234), true));
    assertEquals("-0.05", c.toNative(new Integer32(-5), true));
    assertEquals(1234, ((Integer32)c.fromString("12.34")).getValue());
    // 12.345 has a third digit after the point, and 100.01 is 10001, above the range.
    assertBad(c, "12.345");
    assertBad(c, "100.01");
    assertEquals("ff", conv(syntax, "x").toNative(new Integer32(255), true));

    // TimeTicks count hundredths of a second: 105 is 1.05 s, and 17652304 is 2 days (17280000)
    // plus 1 h 2 min 3.04 s (372304).
    ValueConverter t = new ValueConverter(TimeTicks.class);
    assertEquals("0:00:01.05", t.toNative(new TimeTicks(105), true));
    assertEquals("2 days, 1:02:03.04", t.toNative(new TimeTicks(17652304L), true));
    assertEquals(17652304L, ((TimeTicks)t.fromString("2 days, 1:02:03.04")).getValue());
    // A bare number is taken as ticks, while -1 and 1:2:3 are rejected.
    assertEquals(42L, ((TimeTicks)t.fromString("42")).getValue());
    assertBad(t, "-1");
    assertBad(t, "1:2:3");
    // 4294967295 exceeds the largest Integer32, 2147483647.
    assertBad(new ValueConverter(Integer32.class), "4294967295");
  }
}
