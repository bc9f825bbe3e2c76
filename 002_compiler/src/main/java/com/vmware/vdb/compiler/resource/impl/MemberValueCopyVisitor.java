/*
 * Copies one annotation member value from a source annotation onto a target annotation that
 * belongs to a different class file. javassist calls one visit method per value kind, and each
 * hands the node to copyAndAttachMemberValue. That method dispatches on the runtime type to a
 * typed copy, which rebuilds the value in the target class's constant pool. Nested annotations are
 * copied through a new AnnotationVisitor that uses the same filter, and arrays are copied element
 * by element. A copy that comes back null is not attached.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.common.constraint.NotNullConstraint;

import java.util.LinkedList;
import java.util.List;

import javassist.CtClass;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.AnnotationMemberValue;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.BooleanMemberValue;
import javassist.bytecode.annotation.ByteMemberValue;
import javassist.bytecode.annotation.CharMemberValue;
import javassist.bytecode.annotation.ClassMemberValue;
import javassist.bytecode.annotation.DoubleMemberValue;
import javassist.bytecode.annotation.EnumMemberValue;
import javassist.bytecode.annotation.FloatMemberValue;
import javassist.bytecode.annotation.IntegerMemberValue;
import javassist.bytecode.annotation.LongMemberValue;
import javassist.bytecode.annotation.MemberValue;
import javassist.bytecode.annotation.MemberValueVisitor;
import javassist.bytecode.annotation.ShortMemberValue;
import javassist.bytecode.annotation.StringMemberValue;

public class MemberValueCopyVisitor implements MemberValueVisitor {
	
	/**
	 * Passed unchanged to every AnnotationVisitor created for a nested annotation, so nested
	 * annotations are filtered by the same rules as top-level ones. Unlike the other arguments, no
	 * constraint is enforced on it.
	 */
	private final AnnotationFilter annotationFilter;
	/** The target annotation member name the copied values are attached to */
	private final String memberName;
	/**
	 * Receives each copied value under memberName. A value that copies to null leaves the member
	 * unset here.
	 */
	private final Annotation targetAnnotation;
	/**
	 * Supplies the constant pool every copy is built in. The source nodes hold indexes into the
	 * source class's pool, so each value is recreated against this pool rather than reused.
	 */
	private final CtClass targetCtClass;

	public MemberValueCopyVisitor(String memberName, Annotation targetAnnotation, CtClass targetCtClass, AnnotationFilter annotationFilter) {

		// The constraints run before any field is set, so a visitor never exists with an empty
		// member name, a null target annotation or a null target class.
		new NotEmptyStringConstraint("memberName", memberName).enforce();
		new NotNullConstraint("targetAnnotation", targetAnnotation).enforce();
		new NotNullConstraint("targetCtClass", targetCtClass).enforce();
		
		this.memberName = memberName;
		this.targetAnnotation = targetAnnotation;
		this.targetCtClass = targetCtClass;
		this.annotationFilter = annotationFilter;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitAnnotationMemberValue(AnnotationMemberValue node) {
		
		// The visit methods differ only in node type. Each passes the node on as a plain
		// MemberValue, and the copy happens in the type dispatch below.
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitArrayMemberValue(ArrayMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitBooleanMemberValue(BooleanMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitByteMemberValue(ByteMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitCharMemberValue(CharMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitClassMemberValue(ClassMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitDoubleMemberValue(DoubleMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitEnumMemberValue(EnumMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitFloatMemberValue(FloatMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitIntegerMemberValue(IntegerMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitLongMemberValue(LongMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitShortMemberValue(ShortMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void visitStringMemberValue(StringMemberValue node) {
		
		copyAndAttachMemberValue(node);
	}
		
	//----------------------------------------------------------------------------------------------
	private void copyAndAttachMemberValue(MemberValue node) {

		// The argument's static type is MemberValue, so this call always resolves to the
		// instanceof dispatcher, never directly to a typed overload.
		MemberValue value = copyMemberValue(node);
		// Only the nested-annotation copy can return null. An array copy always yields an array,
		// possibly empty, so an array member is always attached.
		if (value != null) {
			targetAnnotation.addMemberValue(memberName, value);
		}
	}

	//----------------------------------------------------------------------------------------------
	private AnnotationMemberValue copyMemberValue(AnnotationMemberValue node) {
		
		// A fresh visitor is made for each nested annotation, so no cloned state carries over
		// between sibling annotations.
		AnnotationVisitor annotationVisitor = new AnnotationVisitor(targetCtClass, annotationFilter);
		annotationVisitor.visit(node.getValue());
		
		Annotation annotationCopy = annotationVisitor.getClonedAnnotation();
		AnnotationMemberValue result = null;
		// When getClonedAnnotation gives null, no member value is built and
		// copyAndAttachMemberValue skips the member.
		if (annotationCopy != null) {
			result = new AnnotationMemberValue(annotationCopy, targetCtClass.getClassFile().getConstPool());
		}
		return result;
	}

	//----------------------------------------------------------------------------------------------
	private ArrayMemberValue copyMemberValue(ArrayMemberValue node) {

		MemberValue[] values = node.getValue();
		
		// Elements that copy to null are left out, so the array can shrink. For example, if the
		// middle of three nested annotations yields null, a two-element array results.
		List<MemberValue> targetValueList = new LinkedList<>();
		for (int i = 0; i < values.length; i++) {
			// Each element goes back through the dispatcher, so arrays of annotations, and
			// annotations holding arrays, are copied to any depth.
			MemberValue clonedValue = copyMemberValue(values[i]);
			if (clonedValue != null) {
				targetValueList.add(clonedValue);
			}
		}

		// A pre-sized array lets toArray fill it in place instead of allocating another.
		MemberValue[] targetValues = new MemberValue[targetValueList.size()];
		targetValues = targetValueList.toArray(targetValues);

		// If every element was dropped, an empty array is still built and attached, rather than
		// the member being omitted.
		ArrayMemberValue result = new ArrayMemberValue(targetCtClass.getClassFile().getConstPool());
		result.setValue(targetValues);

		return result;
	}

	//----------------------------------------------------------------------------------------------
	private BooleanMemberValue copyMemberValue(BooleanMemberValue node) {

		// Scalar copies read the plain value from the source node and write it as a new entry into
		// the target pool. The enum, float, integer, long, short and string copies below follow
		// the same pattern.
		BooleanMemberValue result = new BooleanMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return result;
	}

	//----------------------------------------------------------------------------------------------
	private ByteMemberValue copyMemberValue(ByteMemberValue node) {

		ByteMemberValue value = new ByteMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private CharMemberValue copyMemberValue(CharMemberValue node) {

		CharMemberValue value = new CharMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private ClassMemberValue copyMemberValue(ClassMemberValue node) {

		// The class is carried by its name string, so the referenced class does not need to be
		// loaded to copy it.
		ClassMemberValue value = new ClassMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private DoubleMemberValue copyMemberValue(DoubleMemberValue node) {

		DoubleMemberValue value = new DoubleMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private EnumMemberValue copyMemberValue(EnumMemberValue node) {

		// An enum value is stored as two names, the constant and its enum type. Both are set so
		// the target pool gets both entries.
		EnumMemberValue value = new EnumMemberValue(targetCtClass.getClassFile().getConstPool());
		value.setValue(node.getValue());
		value.setType(node.getType());
		
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private FloatMemberValue copyMemberValue(FloatMemberValue node) {

		FloatMemberValue value = new FloatMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private IntegerMemberValue copyMemberValue(IntegerMemberValue node) {

		IntegerMemberValue value = new IntegerMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private LongMemberValue copyMemberValue(LongMemberValue node) {

		LongMemberValue value = new LongMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private MemberValue copyMemberValue(MemberValue memberValue) {

		// Each instanceof test sends the value to its typed overload, and the first match returns.
		if(memberValue instanceof BooleanMemberValue)
			return copyMemberValue((BooleanMemberValue) memberValue);

		if (memberValue instanceof ArrayMemberValue)
			return copyMemberValue((ArrayMemberValue) memberValue);

		if (memberValue instanceof AnnotationMemberValue)
			return copyMemberValue((AnnotationMemberValue) memberValue);

		if (memberValue instanceof ByteMemberValue)
			return copyMemberValue((ByteMemberValue) memberValue);

		if (memberValue instanceof CharMemberValue)
			return copyMemberValue((CharMemberValue) memberValue);

		if (memberValue instanceof ClassMemberValue)
			return copyMemberValue((ClassMemberValue) memberValue);

		if (memberValue instanceof DoubleMemberValue)
			return copyMemberValue((DoubleMemberValue) memberValue);

		if (memberValue instanceof EnumMemberValue)
			return copyMemberValue((EnumMemberValue) memberValue);

		if (memberValue instanceof FloatMemberValue)
			return copyMemberValue((FloatMemberValue) memberValue);

		if (memberValue instanceof IntegerMemberValue)
			return copyMemberValue((IntegerMemberValue) memberValue);

		if (memberValue instanceof LongMemberValue)
			return copyMemberValue((LongMemberValue) memberValue);

		if (memberValue instanceof ShortMemberValue)
			return copyMemberValue((ShortMemberValue) memberValue);

		if (memberValue instanceof StringMemberValue)
			return copyMemberValue((StringMemberValue) memberValue);

		// A value of none of the listed kinds ends here. A null argument fails all tests and
		// reaches toString, which throws NullPointerException instead.
		throw new IllegalArgumentException(memberValue.toString());
	}
	
	//----------------------------------------------------------------------------------------------
	private ShortMemberValue copyMemberValue(ShortMemberValue node) {

		ShortMemberValue value = new ShortMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}

	//----------------------------------------------------------------------------------------------
	private StringMemberValue copyMemberValue(StringMemberValue node) {

		StringMemberValue value = new StringMemberValue(node.getValue(), targetCtClass.getClassFile().getConstPool());
		return value;
	}
}
