/*
 * Defines the fixed set of built-in field types. Each constant owns one Type instance that reports
 * a type number, display name, icon and tooltip, and accepts only the field actions its
 * SupportedFieldActions predicate allows. The constructor wraps these arguments in an anonymous
 * Type whose substitution check first consults getSubstitutableTypes, then falls back to the
 * superclass rule. The Builder creates alias types that copy a constant's type number, action
 * predicate and substitution rule, while letting callers replace the implementation, type info or
 * property lookup. Initializing this enum initializes SupportedFieldActions, so the field-action
 * extensions present at that moment decide every constant's predicate.
 */
package com.talnoro.type;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.spi.ByteArrayType;
import com.talnoro.type.spi.ByteType;
import com.talnoro.type.spi.DateTimeType;
import com.talnoro.type.spi.DateType;
import com.talnoro.type.spi.DoubleType;
import com.talnoro.type.spi.FloatType;
import com.talnoro.type.spi.IntType;
import com.talnoro.type.spi.JavaObjectType;
import com.talnoro.type.spi.LongType;
import com.talnoro.type.spi.NegativeIntegerType;
import com.talnoro.type.spi.NonNegativeIntegerType;
import com.talnoro.type.spi.NonPositiveIntegerType;
import com.talnoro.type.spi.PositiveIntegerType;
import com.talnoro.type.spi.QNameType;
import com.talnoro.type.spi.ShortType;
import com.talnoro.type.spi.StringType;
import com.talnoro.type.spi.TimeType;
import com.talnoro.type.spi.UI16Type;
import com.talnoro.type.spi.UI32Type;
import com.talnoro.type.spi.UI64Type;
import com.talnoro.type.spi.UI8Type;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public enum NativeTypes
{
	/**
	 * The second argument is the type number later returned by getType. It is unrelated to
	 * Enum.ordinal(): BOOLEAN is declared first but carries 8, while BYTE carries 0.
	 */
	BOOLEAN("Boolean",
			8,
			new TypeImplementation(),
			SupportedFieldActions.BOOLEAN,
			"com/talnoro/a3/a3GUI/messageEditor/images/boolean.png",
			TypeImplementation.INVALID_BOOLEAN_STRING),
	BYTE("Byte",
			0,
			new ByteType(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/byte.png",
			TypeImplementation.INVALID_BYTE_STRING),
	BYTE_ARRAY("ByteArray",
			14,
			new ByteArrayType(),
			SupportedFieldActions.BYTE_ARRAY,
			"com/talnoro/a3/a3GUI/messageEditor/images/object.png",
			TypeImplementation.INVALID_BYTEARRAY_STRING),
	CHAR("Char",
			6,
			new StringType(),
			SupportedFieldActions.CHAR,
			"com/talnoro/a3/a3GUI/messageEditor/images/char.png",
			TypeImplementation.INVALID_CHARACTER_STRING),
	DATE("Date",
			9,
			new DateType(),
			SupportedFieldActions.DATETIME,
			"com/talnoro/a3/a3GUI/messageEditor/images/date.png",
			TypeImplementation.INVALID_DATE_STRING),
	DATETIME("Date-Time",
			11,
			new DateTimeType(),
			SupportedFieldActions.DATETIME,
			"com/talnoro/a3/a3GUI/messageEditor/images/datetime.png",
			TypeImplementation.INVALID_DATETIME_STRING),
	DOUBLE("Double",
			5,
			new DoubleType(),
			SupportedFieldActions.DEFAULT_SCALAR,
			"com/talnoro/a3/a3GUI/messageEditor/images/double.png",
			TypeImplementation.INVALID_DOUBLE_STRING),
	FLOAT("Float",
			4,
			new FloatType(),
			SupportedFieldActions.DEFAULT_SCALAR,
			"com/talnoro/a3/a3GUI/messageEditor/images/float.png",
			TypeImplementation.INVALID_FLOAT_STRING),
	INT("Integer",
			2,
			new IntType(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/integer.png",
			TypeImplementation.INVALID_INTEGER_STRING),
	/**
	 * JAVA_OBJECT and OBJECT use the five-argument constructor, so their tooltip is null and they
	 * are visible by default.
	 */
	JAVA_OBJECT("pojo",
			16,
			new JavaObjectType(),
			SupportedFieldActions.JAVA_OBJECT,
			"com/talnoro/a3/a3GUI/messageEditor/images/object.png"),
	LONG("Long",
			3,
			new LongType(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/longinteger.png",
			TypeImplementation.INVALID_LONG_STRING),
	MESSAGE("Message",
			12,
			new TypeImplementation(),
			SupportedFieldActions.MESSAGE,
			"com/talnoro/a3/a3GUI/messageEditor/images/message.png",
			TypeImplementation.INVALID_MESSAGE_STRING),
	/**
	 * This constant, like the other integer-subrange and unsigned constants, passes false as the
	 * last argument, so isVisibleByDefault returns false for it. Its tooltip is a range message
	 * formatted once, when the enum is initialized.
	 */
	NEGATIVE_INTEGER("NegativeInteger",
			23,
			new NegativeIntegerType(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/integer.png",
			MessageFormat.format(GHMessages.NativeTypes_negativeIntvalueRange, Integer.valueOf(Integer.MIN_VALUE), Integer.valueOf(-1)), false),
	NON_NEGATIVE_INTEGER("NonNegativeInteger",
			20,
			new NonNegativeIntegerType(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/integer.png",
			MessageFormat.format(GHMessages.NativeTypes_nonNegativeIntvalueRange, Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE)),false),
	NON_POSITIVE_INTEGER("NonPositiveInteger",
			21,
			new NonPositiveIntegerType(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/integer.png",
			MessageFormat.format(GHMessages.NativeTypes_nonPostivieIntvalueRange, Integer.valueOf(Integer.MIN_VALUE), Integer.valueOf(0)), false),
	OBJECT("Object",
			13,
			new TypeImplementation(),
			SupportedFieldActions.OBJECT,
			"com/talnoro/a3/a3GUI/messageEditor/images/object.png"),
	POSITIVE_INTEGER("PositiveInteger",
			22,
			new PositiveIntegerType(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/integer.png",
			MessageFormat.format(GHMessages.NativeTypes_PostivieIntvalueRange, Integer.valueOf(1), Integer.valueOf(Integer.MAX_VALUE)), false),
	SHORT("Short",
			1,
			new ShortType(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/shortinteger.png",
			TypeImplementation.INVALID_SHORT_STRING),
	STRING("String",
			7,
			new StringType(),
			SupportedFieldActions.DEFAULT_SCALAR,
			"com/talnoro/a3/a3GUI/messageEditor/images/string.png",
			TypeImplementation.INVALID_STRING_STRING),
	STRING_NONEWLINE("nnString",
			17,
			new StringType(),
			SupportedFieldActions.DEFAULT_SCALAR,
			"com/talnoro/a3/a3GUI/messageEditor/images/string.png",
			TypeImplementation.INVALID_STRING_NONEWLINE_STRING),
	TIME("Time",
			10,
			new TimeType(),
			SupportedFieldActions.DATETIME,
			"com/talnoro/a3/a3GUI/messageEditor/images/time.png",
			TypeImplementation.INVALID_TIME_STRING),
	/**
	 * Unlike the Integer arguments above, which MessageFormat formats as numbers, these bounds are
	 * passed as strings and appear as written. The UI32 and UI64 upper bounds could not be held in
	 * an int or a long respectively.
	 */
	UI8("UnsignedByte",
			27,
			new UI8Type(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/byte.png",
			MessageFormat.format(GHMessages.NativeTypes_unsignByteValueRange, "0", "255"), false),
	UI16("UnsignedShort",
			26,
			new UI16Type(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/shortinteger.png",
			MessageFormat.format(GHMessages.NativeTypes_unsignShortValueRange, "0", "65535"), false),
	UI32("UnsignedInt",
			25,
			new UI32Type(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/integer.png",
			MessageFormat.format(GHMessages.NativeTypes_unsignIntValueRange, "0", "4294967295"),false),
	UI64("UnsignedLong",
			24,
			new UI64Type(),
			SupportedFieldActions.INTEGER,
			"com/talnoro/a3/a3GUI/messageEditor/images/longinteger.png",
			MessageFormat.format(GHMessages.NativeTypes_unsignLongValueRange, "0", "18446744073709551615"), false),
	XML("XML",
			15,
			new StringType(),
			SupportedFieldActions.DEFAULT_SCALAR,
			"com/talnoro/a3/a3GUI/messageEditor/images/xml.png",
			TypeImplementation.INVALID_XML_STRING),
	QNAME("QName",
			28,
			new QNameType(),
			SupportedFieldActions.DEFAULT_SCALAR,
			"com/talnoro/a3/a3GUI/messageEditor/images/qname.png",
			"field can only contain QNames") { //$NON-NLS-1$
		// QNAME lists STRING, so its isSubstitutableWith accepts any type whose number equals
		// STRING's 7, including aliases built from STRING, since they share that number.
		@Override
		public Set<NativeTypes> getSubstitutableTypes() {
			return Collections.singleton(STRING);
		}
	}
	;
	/**
	 * Builds an alias type derived from a native type, sharing its type number and supported actions
	 */
	public static class Builder {
		final NativeTypes base;
		final String derivedName;
		/**
		 * impl, typeInfo and properties start from the base constant's values in the constructor
		 * and are overwritten by the with methods. build reads them once, so later builder calls
		 * do not affect types already built.
		 */
		TypeImplementation impl;
		TypeInfo typeInfo;
		/**
		 * Looks up a property value by key; by default it returns null for every key.
		 */
		Function<? super String, String> properties;

		/**
		 * This is the alias type. Its number and substitution rule come from the base constant, so
		 * code comparing getType() treats an alias and its base as the same type. Its name and
		 * type info are its own.
		 */
		private static final class BuiltType extends Type {
			private final String finalName;
			private final int finalType;
			private final TypeInfo finalTypeInfo;
			private final NativeTypes base;

			BuiltType(Builder builder) {
				// Passes the base constant's action predicate, so an alias always allows exactly
				// the same field actions as its base; the builder offers no way to change it.
				super(builder.impl, builder.base.supportedActions, builder.properties);
				this.finalName = builder.derivedName;
				this.finalType = builder.base.getType();
				this.finalTypeInfo = builder.typeInfo;
				this.base = builder.base;
			}

			@Override
			public int getType() {
				return finalType;
			}

			@Override
			public String getName() {
				return finalName;
			}

			@Override
			public TypeInfo getTypeInfo() {
				return finalTypeInfo;
			}

			@Override
			public boolean isSubstitutableWith(Type type) {
				// Delegates to the base constant's Type, so an alias of QNAME accepts
				// STRING-numbered types just as QNAME does.
				return base.getInstance().isSubstitutableWith(type);
			}
		}

		/**
		 * Package-private, so outside callers obtain a Builder through buildAlias.
		 */
		Builder(NativeTypes base, String derivedName) {
			this.base = base;
			this.derivedName = derivedName;
			this.impl = base.getInstance().getImplementation();
			this.typeInfo = base.getTypeInfo();
			this.properties = s -> null;
		}

		public Type build() {
			return new BuiltType(this);
		}

		Builder withImplementation(TypeImplementation impl) {
			this.impl = impl;
			return this;
		}

		/**
		 * Captures the current icon path at call time. A withTypeInfo call made afterwards
		 * replaces both tip and icon, while one made before supplies the icon this tooltip keeps.
		 */
		Builder withTooltip(String tooltip) {
			String iconPath = this.typeInfo.getIconPath();
			return withTypeInfo(new TypeInfo() {
				@Override
				public String getTip() {
					return tooltip;
				}

				@Override
				public String getIconPath() {
					return iconPath;
				}
			});
		}

		public Builder withProperties(Map<String, String> properties) {
			// The method reference keeps the map itself, so later changes to the map are visible
			// to built types. A missing key yields null, as with the default lookup.
			this.properties = properties::get;
			return this;
		}

		public Builder withTypeInfo(TypeInfo typeInfo) {
			this.typeInfo = typeInfo;
			return this;
		}
	}

	private final boolean isVisibleByDefault;
	private final Type type;
	/**
	 * Package-private so that Builder can hand the same predicate to alias types.
	 */
	final Predicate<String> supportedActions;

	NativeTypes(String name, int ordinal, TypeImplementation implementation, Predicate<String> supportedActions, String iconPath) {
		this(name, ordinal, implementation, supportedActions, iconPath, null, true);
	}

	NativeTypes(String name, int ordinal, TypeImplementation implementation,
			Predicate<String> supportedActions, String iconPath, String tooltip) {
		this(name, ordinal, implementation, supportedActions, iconPath, tooltip, true);
	}
	
	NativeTypes(String name, final int ordinal, TypeImplementation implementation, Predicate<String> supportedActions, final String iconPath, final String tooltip,
			boolean isVisibleByDefault) {
		this.isVisibleByDefault = isVisibleByDefault;
		this.supportedActions = supportedActions;
		// The property lookup returns null for every key, matching the Builder default.
		this.type = new Type(implementation, supportedActions, type -> null) {
			TypeInfo info;
			{
				info = new TypeInfo() {
					@Override public String getIconPath() {
						return iconPath;
					}
					@Override public String getTip() {
						return tooltip;
					}
				};
			}

			@Override
			public int getType() {
				return ordinal;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public TypeInfo getTypeInfo() {
				return info;
			}

			@Override
			public boolean isSubstitutableWith(Type type) {
				// Compares type numbers rather than identity, so aliases of a listed type, which
				// share its number, also match. With the default empty set the loop does nothing
				// and the superclass rule decides.
				for (NativeTypes nativeType : NativeTypes.this.getSubstitutableTypes()) {
					if (type.getType() == nativeType.getInstance().getType()) {
						return true;
					}
				}

				return super.isSubstitutableWith(type);
			}
		};
		
	}

	/**
	 * False only for constants built with the seven-argument constructor and false as the last
	 * argument.
	 */
	boolean isVisibleByDefault() {
		return this.isVisibleByDefault;
	}
	
	public Type getInstance() {
		return this.type;
	}
	
	/**
	 * Final, so constant-specific bodies such as QNAME's cannot change the number reported through
	 * the enum.
	 */
	public final int getType() {
		return getInstance().getType();
	}
	
	public String getName() {
		return getInstance().getName();
	}
	
	public TypeInfo getTypeInfo() {
		return getInstance().getTypeInfo();
	}
	
	public Builder buildAlias(String aliasName) {
		return new Builder(this, aliasName);
	}
	
	public Type createAlias(String aliasName) {
		return new Builder(this, aliasName).build();
	}
	
	/**
	 * With a tooltip, the alias keeps the base constant's icon path and replaces only the tip.
	 */
	public Type createAlias(String aliasName, TypeImplementation impl, String tooltip) {
		return new Builder(this, aliasName).withImplementation(impl).withTooltip(tooltip).build();
	}
	
	public Type createAlias(String aliasName, TypeImplementation impl) {
		return new Builder(this, aliasName).withImplementation(impl).build();
	}

	/**
	 * Empty by default; only QNAME overrides it.
	 */
	public Set<NativeTypes> getSubstitutableTypes() {
		return Collections.emptySet();
	}

}
