package za.co.milatia.framework.ooxml.processing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a processor method as the handler of messages of the named schema type
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XMLType
{
	/**
	 * RUNTIME retention lets the engine find this by reflection. The pair must name a type loaded
	 * from the schemas, or registration fails.
	 */
	String name();
	String nameSpace();
}
