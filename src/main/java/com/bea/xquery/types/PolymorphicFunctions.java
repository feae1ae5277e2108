/*
 * Each nested rule implements Interface and receives the argument types in call order. Rules read
 * fixed positions (0, 1 or 2), so the list must have at least that many entries. Some build a
 * structural tree with asTree() and wrap it back with XQueryType.of. Others keep or combine the
 * prime type and quantifier, and a few return a fixed type. Only Validate uses the context, and
 * only DistinctValues and StringConcat reject arguments, each with error 4302.
 */
package com.bea.xquery.types;

import com.bea.xquery.compiler.CompilerConstants;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Context;

import java.util.Iterator;
import java.util.List;

/**
 * Type-checking rules for the built-in polymorphic functions: each computes
 * the result type from the list of argument types.
 */
public abstract class PolymorphicFunctions {
    /**
     * inputTypes holds one XQueryType per argument; a rule may ignore the context, and
     * DistinctNodes passes null.
     */
    public static interface Interface {
        XQueryType typeCheck (List inputTypes, Context ctx) throws XQRLException;
    }

    /**
     * The result is always boolean; the argument list is never read, so even an empty list works.
     */
    public static final class And implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx)
        throws XQRLUserException {
            return XQueryType.BOOLEAN;
        }
    }

    public static final class Attributes implements PolymorphicFunctions.Interface {
        /**
         * A new set is created on every call, so nothing is shared between checks.
         */
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            return XQueryType.of(t0.asTree().attributes(HashFactory.createSet(), false));
        }
    }

    public static final class Children implements PolymorphicFunctions.Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            return XQueryType.of(t0.asTree().children(HashFactory.createSet(),0));
        }
    }

    public static final class Copy implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            return (XQueryType)inputTypes.get(0);
        }
    }

    public static final class Data implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            return XQueryType.of(t0.asTree().data());
        }
    }

    public static final class Descendant implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            return XQueryType.of(t0.asTree().descendants(HashFactory.createSet(), false));
        }
    }

    /**
     * The result is an alternation of the descendants tree and the input's own tree, so it covers
     * the input node as well as its descendants.
     */
    public static final class DescendantOrSelf implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            return XQueryType.of(
                XQueryTypeAltNode.of(
                    t0.asTree().descendants(HashFactory.createSet(), false),
                    t0.asTree()));
        }
    }

    public static final class DistinctNodes implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            // The delegate ignores the context, so passing null is harmless; the result keeps the
            // first argument's prime type and quantifier.
            return new IdentitySortDistinct().typeCheck(inputTypes, null);
        }
    }

    public static final class DistinctValues implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx)
        throws XQRLUserException {
            if (inputTypes.size()==2)
            {
                XQueryType t1 = (XQueryType)inputTypes.get(1);
                // The optional second argument must be an anyURI.
                if (!t1.isSubtypeOf(XQueryType.ANYURI))
                    throw new XQRLUserException(4302,
                        "distinct-values", XQueryType.ANYURI, t1);
            }

            // The result keeps the element type and cardinality of the first argument.
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            return XQueryType.of(t0.primeType(), t0.quantifier());
        }
    }

    public static final class DocOrderSort implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            return new IdentitySortDistinct().typeCheck(inputTypes, null);
        }
    }

    public static final class ExceptAll implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            return (XQueryType)inputTypes.get(0);
        }
    }

    public static final class IdentitySortDistinct implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            return XQueryType.of(t0.primeType(), t0.quantifier());
        }
    }

    /**
     * Arguments 0 and 2 are combined and argument 1 is never read. The prime type is the
     * alternation of both, and the quantifiers are summed.
     */
    public static final class Insert implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            XQueryType t2 = (XQueryType)inputTypes.get(2);
            return XQueryType.of
                (XQueryType.alternateOf (t0.primeType(), t2.primeType()),
                 XQueryType.quantifierSum(t0.quantifier(), t2.quantifier()));
        }
    }

    public static final class IntersectAll implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType) inputTypes.get(0);
            XQueryType t1 = (XQueryType) inputTypes.get(1);
            XQueryType pt0 = t0.primeType();
            XQueryType pt1 = t1.primeType();
            // The quantifier comes from the first argument alone, while the prime type is the
            // intersection of both.
            return XQueryType.of(pt0.intersect(pt1),
                                 t0.quantifier());
        }
    }

    public static final class Nth implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            // Only the prime type of the first argument is kept, paired with quantifier code 2
            // whatever the input quantifier was.
            return XQueryType.of(((XQueryType)inputTypes.get(0)).primeType(),
                                 2);
        }
    }

    public static final class Parent implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            // A fixed constant is returned whatever the input type is.
            return CompilerConstants.PARENT_TYPE;
        }
    }

    public static final class Remove implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            return XQueryType.of(t0.primeType(), t0.quantifier());
        }
    }

    public static final class Self implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            return (XQueryType)inputTypes.get(0);
        }
    }

    public static final class StringConcat implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx)
        throws XQRLUserException {
            // Every argument must be a subtype of STRING_STAR, and the first one that is not stops
            // the check. An empty list passes and yields STRING.
            for (Iterator i = inputTypes.iterator(); i.hasNext(); ) {
                XQueryType t0 = (XQueryType)i.next();
                if (!t0.isSubtypeOf(
                    CompilerConstants.STRING_STAR))
                {
                    throw new XQRLUserException(4302,
                        "concat", XQueryType.STRING, t0);
                }
            }
            return XQueryType.STRING;
        }
    }

    public static final class Subsequence implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            // An EMPTY input stays EMPTY; otherwise the prime type is kept with quantifier code 4.
            if (t0.equals(XQueryType.EMPTY)) {
                return XQueryType.EMPTY;
            } else {
                return XQueryType.of(t0.primeType(), 4);
            }
        }
    }

    public static final class UnionAll implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx) {
            // Folds left from EMPTY. Example: arguments [A, B] give sequenceOf(sequenceOf(EMPTY,
            // A), B). An empty list returns EMPTY.
            XQueryType result = XQueryType.EMPTY;
            for (Iterator i = inputTypes.iterator(); i.hasNext(); ) {
                XQueryType ti = (XQueryType)i.next();
                result = XQueryType.sequenceOf(result, ti);
            }
            return result;
        }
    }

    public static final class Validate implements Interface {
        public XQueryType typeCheck(List inputTypes, Context ctx)
        throws XQRLException {
            XQueryType t0 = (XQueryType)inputTypes.get(0);
            // The context is handed to validate, and any XQRLException it raises propagates to the
            // caller.
            return XQueryType.of(t0.asTree().validate(ctx));
        }
    }
}
