package com.taldatec.mib;

import java.io.Serializable;
import java.util.Vector;

/**
    The syntax of an object type or textual convention: a base type keyword or type name with
    its tag, ranges, named numbers or SEQUENCE members.
*/

public class MIBSyntax implements Serializable {

    public final static long serialVersionUID = 1000L;

    /**
        A value range or single value, bounds as written: decimal, negative, 'xx'H or 'bb'B.
    */
    public static class Range implements Serializable {

        public final static long serialVersionUID = 1000L;

        protected String lower;
        protected String upper;

        /**
            Constructs a range.
            @param lower lower bound as written
            @param upper upper bound as written, equal to lower (or null) for a single value
        */
        public Range(String lower, String upper) {
            this.lower = lower;
            this.upper = (upper == null) ? lower : upper;
        }

        /**
            Gets the lower bound.
            @return lower bound
            @throws NumberFormatException if the bound does not fit a long
        */
        public Long getLower() {
            return parse(lower);
        }

        /**
            Gets the upper bound.
            @return upper bound
            @throws NumberFormatException if the bound does not fit a long
        */
        public Long getUpper() {
            return parse(upper);
        }

        static Long parse(String s) {
            if (s.endsWith("'H") || s.endsWith("'h")) {
                return Long.valueOf(s.substring(1, s.length() - 2), 16);
            }
            if (s.endsWith("'B") || s.endsWith("'b")) {
                return Long.valueOf(s.substring(1, s.length() - 2), 2);
            }
            return Long.valueOf(s);
        }

        /**
            Gets the range as SMI text.
            @return "lower..upper" or the single value
        */
        public String toString() {
            return lower.equals(upper) ? lower : lower + ".." + upper;
        }
    }

    /**
        A named number of an enumerated INTEGER or a named bit of BITS.
    */
    public static class NamedNumber implements Serializable {

        public final static long serialVersionUID = 1000L;

        protected String name;
        protected long value;

        public NamedNumber(String name, long value) {
            this.name  = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public long getValue() {
            return value;
        }
    }

    /**
        A member of a SEQUENCE.
    */
    public static class Member implements Serializable {

        public final static long serialVersionUID = 1000L;

        protected String name;
        protected MIBSyntax syntax;

        public Member(String name, MIBSyntax syntax) {
            this.name   = name;
            this.syntax = syntax;
        }
    }

    protected String syntax;
    protected Vector ranges = new Vector(1);
    protected boolean sizeConstraint;
    protected Vector namedNumbers = new Vector(1);
    protected Vector members = new Vector(1);
    protected String tag;

    /**
        Constructs a syntax.
        @param syntax base type keyword or type name, e.g. "INTEGER", "DisplayString",
               "SEQUENCE" or "SEQUENCE OF IfEntry"
    */
    public MIBSyntax(String syntax) {
        this.syntax = syntax;
    }

    public String getSyntax() {
        return syntax;
    }

    public boolean hasRanges() {
        return (ranges.size() > 0);
    }

    public Range[] getRanges() {
        Range[] r = new Range[ranges.size()];
        ranges.copyInto(r);
        return r;
    }

    public void addRange(Range range) {
        ranges.addElement(range);
    }

    /**
        Returns true if the ranges restrict the size (SIZE (..)), not the value.
        @return true for a size constraint
    */
    public boolean isSizeConstraint() {
        return sizeConstraint;
    }

    public void setSizeConstraint(boolean sizeConstraint) {
        this.sizeConstraint = sizeConstraint;
    }

    public boolean hasNamedNumbers() {
        return (namedNumbers.size() > 0);
    }

    public NamedNumber[] getNamedNumbers() {
        NamedNumber[] n = new NamedNumber[namedNumbers.size()];
        namedNumbers.copyInto(n);
        return n;
    }

    public void addNamedNumber(NamedNumber namedNumber) {
        namedNumbers.addElement(namedNumber);
    }

    public void addMember(Member member) {
        members.addElement(member);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
        Gets the syntax as SMI text. SEQUENCE members go on lines of their own, separated
        by "\n".
        @return SMI text
    */
    public String toSMI() {
        StringBuffer buf = new StringBuffer();
        if (tag != null) {
            buf.append(tag);
            buf.append(' ');
        }
        buf.append(syntax);
        if (members.size() > 0) {
            buf.append(" {");
            for (int i=0; i<members.size(); i++) {
                Member m = (Member)members.elementAt(i);
                buf.append("\n\t");
                buf.append(m.name);
                buf.append('\t');
                buf.append(m.syntax.toSMI());
                if (i+1 < members.size()) {
                    buf.append(',');
                }
            }
            buf.append("\n}");
        }
        if (hasNamedNumbers()) {
            buf.append(" { ");
            for (int i=0; i<namedNumbers.size(); i++) {
                NamedNumber n = (NamedNumber)namedNumbers.elementAt(i);
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(n.name + "(" + n.value + ")");
            }
            buf.append(" }");
        }
        if (hasRanges()) {
            buf.append(sizeConstraint ? " (SIZE (" : " (");
            for (int i=0; i<ranges.size(); i++) {
                if (i > 0) {
                    buf.append(" | ");
                }
                buf.append(ranges.elementAt(i));
            }
            buf.append(sizeConstraint ? "))" : ")");
        }
        return buf.toString();
    }
}
