package com.taldatec.snmp;

import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBSyntax;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

/**
 * Converts SNMP variables to text and back by the syntax of a MIB object: enumerations as
 * <code>up(1)</code>, BITS as the names of the set bits, octet strings and integers by their
 * DISPLAY-HINT (RFC 2579, 3.1), other octet strings as text when printable, else as hex octets
 * like <code>0a:ff</code>, and time ticks as <code>[d days, ]h:mm:ss.cc</code>.
 */
public class ValueConverter {

    /** SMI base type names and the variable class of each. */
    private static final String[] TYPE_NAMES = {
        "INTEGER", "Integer32", "Unsigned32", "UInteger32", "Gauge32", "Gauge", "Counter32",
        "Counter", "Counter64", "TimeTicks", "IpAddress", "NetworkAddress", "OCTET STRING",
        "BITS", "Opaque", "OBJECT IDENTIFIER" };
    private static final Class[] TYPE_CLASSES = {
        Integer32.class, Integer32.class, UnsignedInteger32.class, UnsignedInteger32.class,
        Gauge32.class, Gauge32.class, Counter32.class, Counter32.class, Counter64.class,
        TimeTicks.class, IpAddress.class, IpAddress.class, OctetString.class,
        OctetString.class, Opaque.class, OID.class };
    /** Hex text as written for octet strings that are not printable. */
    private static final Pattern HEX = Pattern.compile("[0-9a-fA-F]{2}(:[0-9a-fA-F]{2})*");
    private static final Pattern TICKS =
        Pattern.compile("(?:(\\d+) days?, )?(\\d+):(\\d\\d):(\\d\\d)\\.(\\d\\d)");
    private static final Pattern NAMED = Pattern.compile("([a-zA-Z][\\w-]*)(?:\\((-?\\d+)\\))?");

    /** Class of the variables of the syntax, or null if the syntax is unknown. */
    private Class variableClass;
    private boolean bits;
    /** Named numbers of an enumeration or BITS, or null. */
    private MIBSyntax.NamedNumber[] names;
    /** The syntax whose ranges or sizes restrict the values, or null. */
    private MIBSyntax ranges;
    /** An integer display hint ("d-2", "x", "o", "b"), or null. */
    private String integerHint;
    /** The octet-format specifications of an octet string display hint, or null. */
    private HintPart[] octetHint;

    /**
     * One octet-format specification of a display hint: [*]length format [separator [terminator]].
     */
    private static class HintPart {
        boolean repeat;
        int length;
        char format;
        char separator;
        char terminator;
    }

    /**
     * Creates a converter for the values of a MIB object.
     * @param type
     *    the object type.
     * @param effectiveSyntax
     *    the SMI base type syntax that the object's syntax resolves to, with the nearest named
     *    numbers and ranges, or null to use the object's own syntax.
     * @param displayHint
     *    the DISPLAY-HINT of the object's textual convention, or null.
     */
    public ValueConverter(MIBObjectType type, MIBSyntax effectiveSyntax, String displayHint) {
        MIBSyntax syntax = (effectiveSyntax != null) ? effectiveSyntax : type.getSyntax();
        for (int i=0; i<TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equals(syntax.getSyntax())) {
                variableClass = TYPE_CLASSES[i];
            }
        }
        bits = "BITS".equals(syntax.getSyntax());
        if (syntax.hasNamedNumbers()) {
            names = syntax.getNamedNumbers();
        }
        ranges = syntax;
        if (displayHint != null) {
            if (displayHint.matches("d(-\\d+)?|[xob]")) {
                integerHint = displayHint;
            }
            else {
                octetHint = parseHint(displayHint);
            }
        }
    }

    /**
     * Creates a converter that knows only the class of the variables it converts.
     */
    public ValueConverter(Class variableClass) {
        this.variableClass = variableClass;
    }

    /**
     * Returns the octet-format specifications of an octet string display hint, or null if the
     * hint is not one.
     */
    private static HintPart[] parseHint(String hint) {
        Vector parts = new Vector();
        int i = 0;
        while (i < hint.length()) {
            HintPart part = new HintPart();
            part.repeat = (hint.charAt(i) == '*');
            if (part.repeat) {
                i++;
            }
            int start = i;
            while ((i < hint.length()) && Character.isDigit(hint.charAt(i))) {
                i++;
            }
            if ((i == start) || (i == hint.length()) || ("dxoat".indexOf(hint.charAt(i)) < 0)) {
                return null;
            }
            part.length = Integer.parseInt(hint.substring(start, i));
            part.format = hint.charAt(i++);
            if (part.length == 0) {
                return null;
            }
            if ((i < hint.length()) && isHintDelimiter(hint.charAt(i))) {
                part.separator = hint.charAt(i++);
                if (part.repeat && (i < hint.length()) && isHintDelimiter(hint.charAt(i))) {
                    part.terminator = hint.charAt(i++);
                }
            }
            parts.addElement(part);
        }
        HintPart[] result = new HintPart[parts.size()];
        parts.copyInto(result);
        return (result.length > 0) ? result : null;
    }

    private static boolean isHintDelimiter(char c) {
        return !Character.isDigit(c) && (c != '*');
    }

    /**
     * Returns the text of a variable.
     * @param variable
     *    a variable.
     * @param format
     *    true to apply the enumeration, BITS names, display hint and time format; false for the
     *    plain number, or octets as text or hex.
     * @return
     *    the text, or null if the variable is of no class known here.
     */
    public Object toNative(Variable variable, boolean format) {
        if (variable instanceof OctetString) {
            byte[] value = ((OctetString)variable).getValue();
            if (format && bits && (names != null)) {
                return formatBits(value);
            }
            if (format && (octetHint != null)) {
                return formatOctets(value);
            }
            String text = new String(value, StandardCharsets.UTF_8);
            return (isPrintable(value) && !HEX.matcher(text).matches()) ?
                text : variable.toString();
        }
        if ((variable instanceof OID) || (variable instanceof IpAddress)) {
            return variable.toString();
        }
        long value;
        if (variable instanceof Integer32) {
            value = ((Integer32)variable).getValue();
        }
        else if (variable instanceof UnsignedInteger32) {
            value = ((UnsignedInteger32)variable).getValue();
        }
        else if (variable instanceof Counter64) {
            return variable.toString();
        }
        else {
            return null;
        }
        if (format) {
            String name = getName(value);
            if (name != null) {
                return name + "(" + value + ")";
            }
            if (integerHint != null) {
                return (integerHint.charAt(0) == 'd') ?
                    BigDecimal.valueOf(value, getDecimals()).toPlainString() :
                    Long.toString(value, radix(integerHint.charAt(0)));
            }
            if ((variableClass == TimeTicks.class) || (variable instanceof TimeTicks)) {
                String time = String.format("%d:%02d:%02d.%02d", value / 360000 % 24,
                                            value / 6000 % 60, value / 100 % 60, value % 100);
                long days = value / 8640000;
                return (days > 0) ? days + ((days > 1) ? " days, " : " day, ") + time : time;
            }
        }
        return Long.toString(value);
    }

    /**
     * The n of the integer display hint "d-n".
     */
    private int getDecimals() {
        return (integerHint.length() > 2) ? Integer.parseInt(integerHint.substring(2)) : 0;
    }

    private String getName(long value) {
        for (int i=0; (names != null) && (i < names.length); i++) {
            if (names[i].getValue() == value) {
                return names[i].getName();
            }
        }
        return null;
    }

    private static int radix(char format) {
        return (format == 'x') ? 16 : (format == 'o') ? 8 : (format == 'b') ? 2 : 10;
    }

    /**
     * Printable: only ASCII graphic characters, blanks, tabs and line ends.
     */
    private static boolean isPrintable(byte[] value) {
        for (int i=0; i<value.length; i++) {
            if (((value[i] < 32) || (value[i] > 126)) &&
                (value[i] != '\t') && (value[i] != '\n') && (value[i] != '\r')) {
                return false;
            }
        }
        return true;
    }

    /**
     * The set bits, each as name(number) or, if unnamed, as its number, separated by blanks.
     */
    private String formatBits(byte[] value) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<value.length*8; i++) {
            if ((value[i/8] & (0x80 >> (i%8))) != 0) {
                String name = getName(i);
                buf.append((buf.length() > 0) ? " " : "");
                buf.append((name != null) ? name + "(" + i + ")" : Integer.toString(i));
            }
        }
        return buf.toString();
    }

    /**
     * Formats octets by the octet display hint. The last specification is applied again while
     * octets remain; a separator or terminator is left out at the end of the text.
     */
    private String formatOctets(byte[] value) {
        StringBuffer buf = new StringBuffer();
        String pending = "";
        int pos = 0;
        for (int p=0; pos < value.length; p++) {
            HintPart part = octetHint[Math.min(p, octetHint.length-1)];
            int count = part.repeat ? (value[pos++] & 0xFF) : 1;
            int i = 0;
            for (; (i < count) && (pos < value.length); i++) {
                int n = Math.min(part.length, value.length - pos);
                buf.append(pending);
                if (part.format == 'a') {
                    buf.append(new String(value, pos, n, StandardCharsets.ISO_8859_1));
                }
                else if (part.format == 't') {
                    buf.append(new String(value, pos, n, StandardCharsets.UTF_8));
                }
                else {
                    byte[] number = new byte[n];
                    System.arraycopy(value, pos, number, 0, n);
                    String digits = new BigInteger(1, number).toString(radix(part.format));
                    while ((part.format == 'x') && (digits.length() < 2*n)) {
                        digits = "0" + digits;
                    }
                    buf.append(digits);
                }
                pos += n;
                pending = (part.separator != 0) ? String.valueOf(part.separator) : "";
            }
            if (part.terminator != 0) {
                pending = ((i > 0) ? "" : pending) + part.terminator;
            }
        }
        return buf.toString();
    }

    /**
     * Parses text as written by toNative(variable, true) into a variable of the syntax. An
     * enumeration takes the name, the number or both as in <code>up(1)</code>; BITS the names
     * of the set bits separated by blanks or commas.
     * @throws ParseException
     *    if the text is no valid value of the syntax, or the syntax is unknown.
     */
    public Variable fromString(String text) throws ParseException {
        if (variableClass == null) {
            throw new ParseException("Unknown syntax, cannot parse '" + text + "'", 0);
        }
        try {
            if (OctetString.class.isAssignableFrom(variableClass)) {
                byte[] value;
                if (bits && (names != null)) {
                    value = parseBits(text);
                }
                else if (octetHint != null) {
                    value = parseOctets(text);
                }
                else if (HEX.matcher(text).matches()) {
                    String hex = text.replaceAll(":", "");
                    value = new byte[hex.length()/2];
                    for (int i=0; i<value.length; i++) {
                        value[i] = (byte)Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
                    }
                }
                else {
                    value = text.getBytes(StandardCharsets.UTF_8);
                }
                checkRange(text, value.length, true);
                return (variableClass == Opaque.class) ? new Opaque(value) : new OctetString(value);
            }
            if (variableClass == IpAddress.class) {
                return new IpAddress(text.trim());
            }
            if (variableClass == OID.class) {
                return new OID(text.trim());
            }
            if (variableClass == Counter64.class) {
                return new Counter64(Long.parseUnsignedLong(text.trim()));
            }
            long value = parseNumber(text.trim());
            checkRange(text, value, false);
            if (variableClass == Integer32.class) {
                if ((int)value != value) {
                    throw new IllegalArgumentException("Out of range");
                }
                return new Integer32((int)value);
            }
            return (variableClass == Counter32.class) ? new Counter32(value) :
                (variableClass == Gauge32.class) ? new Gauge32(value) :
                (variableClass == TimeTicks.class) ? new TimeTicks(value) :
                new UnsignedInteger32(value);
        }
        catch (IllegalArgumentException ex) {
            throw new ParseException("Invalid value '" + text + "': " + ex.getMessage(), 0);
        }
        catch (ArithmeticException ex) {
            throw new ParseException("Invalid value '" + text + "': " + ex.getMessage(), 0);
        }
    }

    private long parseNumber(String text) throws ParseException {
        if (names != null) {
            return parseNamed(text);
        }
        if (integerHint != null) {
            if (integerHint.charAt(0) == 'd') {
                return new BigDecimal(text).movePointRight(getDecimals()).longValueExact();
            }
            return Long.parseLong(text, radix(integerHint.charAt(0)));
        }
        Matcher m = TICKS.matcher(text);
        if ((variableClass == TimeTicks.class) && m.matches()) {
            long days = (m.group(1) != null) ? Long.parseLong(m.group(1)) : 0;
            return (((days*24 + Long.parseLong(m.group(2)))*60 + Long.parseLong(m.group(3)))*60 +
                    Long.parseLong(m.group(4)))*100 + Long.parseLong(m.group(5));
        }
        return Long.parseLong(text);
    }

    /**
     * Parses "name", "name(number)" or "number" of a named number.
     */
    private long parseNamed(String text) throws ParseException {
        Matcher m = NAMED.matcher(text);
        if (m.matches()) {
            for (int i=0; i<names.length; i++) {
                if (names[i].getName().equals(m.group(1)) &&
                    ((m.group(2) == null) || (Long.parseLong(m.group(2)) == names[i].getValue()))) {
                    return names[i].getValue();
                }
            }
        }
        else if (text.matches("-?\\d+") && (getName(Long.parseLong(text)) != null)) {
            return Long.parseLong(text);
        }
        throw new ParseException("'" + text + "' is not a named number of the syntax", 0);
    }

    private byte[] parseBits(String text) throws ParseException {
        String[] tokens = text.trim().split("[\\s,]+");
        Vector numbers = new Vector();
        long max = -1;
        for (int i=0; i<tokens.length; i++) {
            if (tokens[i].length() > 0) {
                long bit = parseNamed(tokens[i]);
                numbers.addElement(Long.valueOf(bit));
                max = Math.max(max, bit);
            }
        }
        byte[] value = new byte[(int)((max + 8)/8)];
        for (int i=0; i<numbers.size(); i++) {
            int bit = ((Long)numbers.elementAt(i)).intValue();
            value[bit/8] |= (byte)(0x80 >> (bit%8));
        }
        return value;
    }

    /**
     * Parses text formatted by the octet display hint back into octets.
     */
    private byte[] parseOctets(String text) throws ParseException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Vector counts = new Vector();
        int pos = 0;
        for (int p=0; pos < text.length(); p++) {
            HintPart part = octetHint[Math.min(p, octetHint.length-1)];
            if (part.repeat) {
                counts.addElement(Integer.valueOf(out.size()));
                out.write(0);
            }
            int count = 0;
            while ((pos < text.length()) && (count < (part.repeat ? 255 : 1)) &&
                   ((part.terminator == 0) || (text.charAt(pos) != part.terminator))) {
                int start = pos;
                if ((part.format == 'a') || (part.format == 't')) {
                    Charset charset = (part.format == 'a') ?
                        StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
                    int end = pos;
                    while ((end < text.length()) && (text.substring(start,
                           end = text.offsetByCodePoints(end, 1)).getBytes(charset).length <=
                           part.length)) {
                        pos = end;
                    }
                    out.writeBytes(text.substring(start, pos).getBytes(charset));
                }
                else {
                    int maxDigits = (part.format == 'x') ? 2*part.length : Integer.MAX_VALUE;
                    while ((pos < text.length()) && (pos - start < maxDigits) &&
                           (Character.digit(text.charAt(pos), radix(part.format)) >= 0)) {
                        pos++;
                    }
                    BigInteger number = (pos > start) ?
                        new BigInteger(text.substring(start, pos), radix(part.format)) : null;
                    if ((number == null) || (number.bitLength() > 8*part.length)) {
                        throw new ParseException("Invalid number at position " + start +
                                                 " of '" + text + "'", start);
                    }
                    for (int i=part.length-1; i>=0; i--) {
                        out.write(number.shiftRight(8*i).intValue());
                    }
                }
                if (pos == start) {
                    throw new ParseException("Unexpected character at position " + pos +
                                             " of '" + text + "'", pos);
                }
                count++;
                if ((pos < text.length()) && (part.separator != 0) &&
                    (text.charAt(pos) == part.separator)) {
                    pos++;
                }
            }
            if (part.repeat) {
                counts.addElement(Integer.valueOf(count));
                if ((pos < text.length()) && (part.terminator != 0)) {
                    pos++;
                }
            }
        }
        byte[] value = out.toByteArray();
        for (int i=0; i<counts.size(); i+=2) {
            value[((Integer)counts.elementAt(i)).intValue()] =
                ((Integer)counts.elementAt(i+1)).byteValue();
        }
        return value;
    }

    /**
     * Checks a value (or length when size is true) against the ranges of the syntax.
     */
    private void checkRange(String text, long value, boolean size) throws ParseException {
        if ((ranges == null) || !ranges.hasRanges() || (ranges.isSizeConstraint() != size)) {
            return;
        }
        MIBSyntax.Range[] r = ranges.getRanges();
        try {
            for (int i=0; i<r.length; i++) {
                if ((r[i].getLower().longValue() <= value) &&
                    (value <= r[i].getUpper().longValue())) {
                    return;
                }
            }
        }
        catch (NumberFormatException nfex) {
            return;
        }
        throw new ParseException("'" + text + "' is out of the range " +
                                 (size ? "of sizes " : "") + "of the syntax", 0);
    }
}
