/*
 * Describes a built-in operator to the compiler: the constructor checks its name, signature and
 * iterator class name, then loads that class, and setters attach optional data that the matching
 * getters read back. An arithmetic or comparison name set through setOperator is classified
 * against two fixed name sets. A typechecking class is instantiated reflectively from its name.
 * The id type decides whether the operator creates new nodes.
 */
package com.bea.xquery.operators;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.types.PolymorphicFunctions;
import com.bea.xquery.util.HashFactory;

import java.util.List;
import java.util.Set;

/**
 * BaseOperator contains domain knowledge (semantics) and generic
 * functionality for all base operators.
 *
 **/

public class BaseOperator extends Operator {
    /**
     * Operator name such as add or eq. When it is null, the operator counts as neither arithmetic
     * nor comparison.
     */
    String arithOrCmpOperator;
    List arithOrCmpOperatorTypes;
    String compilerComments;
    String runtimeComments;
    /**
     * Implementation class, loaded in the constructor, which fails if the class cannot be loaded.
     */
    Class iterator;
    PolymorphicFunctions.Interface typecheckingObject = null;
    boolean isInternal;
    /**
     * Stays 0 until setIdType runs, then becomes 1 for thin or 2 for thick. Any nonzero value
     * means the operator creates new nodes.
     */
    int idType;

    public BaseOperator(QNameToken opName, Signature sig, String iteratorName,
            boolean internal) throws XQRLException {
        super(opName, sig);
        // A null name, signature or class name fails with 3003 before any class loading. Any
        // exception from Class.forName is reported as 3102 with the operator name.
        if (opName == null || sig == null || iteratorName == null)
            throw new XQRLSystemException(3003);
        try {
            iterator = Class.forName(iteratorName);
        } catch (Exception e) {
            throw new XQRLSystemException(3102, "operator " + opName
                    + " not implemented.");
        }

        arithOrCmpOperator = null;
        arithOrCmpOperatorTypes = null;
        compilerComments = null;
        runtimeComments = null;
        typecheckingObject = null;
        this.isInternal = internal;
        idType = 0;
    }

    public void setOperator(String name) {
        arithOrCmpOperator = name;
    }

    public void setOperatorTypes(List types) {
        arithOrCmpOperatorTypes = types;
    }

    public void setCompilerComments(String str) {
        compilerComments = str;
    }

    public void setRuntimeComments(String str) {
        runtimeComments = str;
    }

    public void setTypecheckingInformation(String str)
            throws java.lang.ClassNotFoundException,
            java.lang.IllegalAccessException,
            java.lang.InstantiationException
    {
        // A null class name leaves typecheckingObject unset. Otherwise the class needs an
        // accessible no-argument constructor and must implement PolymorphicFunctions.Interface, or
        // instantiation or the cast fails.
        if (str == null)
            return;
        typecheckingObject = (PolymorphicFunctions.Interface) java.lang.Class
                .forName(str).newInstance();
    }

    // "thin" -> 1, "thick" -> 2
    public void setIdType(String str) throws XQRLSystemException {
        // The match is case-sensitive, so any other string, such as Thin, is rejected with 3002.
        if (str.equals("thin"))
            idType = 1;
        else if (str.equals("thick"))
            idType = 2;
        else
            throw new XQRLSystemException(3002);
    }

    /**
     * Names that count as arithmetic for implementsArithmeticOperator, filled once in the static
     * block below.
     */
    static final Set arithmeticOperators = HashFactory.createSafeSet();
    static {
        arithmeticOperators.add("add");
        arithmeticOperators.add("sub");
        arithmeticOperators.add("mul");
        arithmeticOperators.add("div");
        arithmeticOperators.add("mod");
        arithmeticOperators.add("idiv");
    }

    static final Set comparisonOperators = HashFactory.createSafeSet();
    static {
        comparisonOperators.add("eq");
        comparisonOperators.add("ge");
        comparisonOperators.add("gt");
        comparisonOperators.add("le");
        comparisonOperators.add("lt");
        comparisonOperators.add("ne");
    }

    public boolean implementsComparisonOperator() {
        // With no operator name set, both checks answer false. A name in neither set, e.g. concat,
        // also answers false for both.
        if (arithOrCmpOperator != null)
            return comparisonOperators.contains(arithOrCmpOperator);
        return false;
    }

    public boolean implementsArithmeticOperator() {
        if (arithOrCmpOperator != null)
            return arithmeticOperators.contains(arithOrCmpOperator);
        return false;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public boolean isBaseOperator() {
        return true;
    }

    public String getOperator() {
        return arithOrCmpOperator;
    }

    public List getOperatorTypes() {
        return arithOrCmpOperatorTypes;
    }

    public String getCompilerComments() {
        return compilerComments;
    }

    public String getRuntimeComments() {
        return runtimeComments;
    }

    public PolymorphicFunctions.Interface getTypecheckingObject()
            throws XQRLSystemException {
        return typecheckingObject;
    }

    public Class getIterator() throws XQRLSystemException {
        return iterator;
    }

    public int getIdType() {
        return idType;
    }

    // A built-in with an id type makes new nodes, with ids of that type.
    public boolean createsNewNodes() {
        return idType != 0;
    }

}
