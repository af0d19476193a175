/*
 * Builds, once when the class loads, a sorted map from dotted property paths to CoachVariable
 * records (getter, setter, return type) by walking the bean properties of the CoModel singleton's
 * class and recursing into non-simple types. readVariable and writeVariable resolve such a path on
 * a live object one segment per recursive call; at the last segment an OntologyObject is converted
 * through toTypedObject or fromTypedObject, anything else through its plain getter or setter.
 * Failures are printed and swallowed, yielding null or false.
 */
package nl.uu.science.coaching.ontology;

import com.googlecode.openbeans.BeanInfo;
import com.googlecode.openbeans.Introspector;
import com.googlecode.openbeans.PropertyDescriptor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.uu.science.coaching.background.parser.CoachVariable;
import nl.uu.science.sleepcare.ontology.CoModel;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class OntologyInspector {

	/**
	 * Introspection reports isEmpty(), isInfinite(), isNaN(), getBytes() and getClass() as
	 * properties; these names are skipped, so they never become variables or recursion targets.
	 */
	private static final String[] pseudoPropertyNameArray = new String[] { "empty", "infinite", "naN", "bytes", "class" }; 
	private static final Set<String> pseudoPropertyNames = new HashSet<String>( Arrays.asList( pseudoPropertyNameArray ) );
	
	/**
	 * Computed in the static initializer, so CoModel.getSingleton() must be callable when this
	 * class first loads; the map is never rebuilt afterwards.
	 */
	private static Map<String, CoachVariable> variables = describe( CoModel.getSingleton() );
	
	public static Map<String, CoachVariable> getVariables() { return variables; }
	
	private static Map<String, CoachVariable> describe( Object object ) { 
		return recursiveDescribe( object.getClass(), null );
	}
	
	private static Map<String, CoachVariable> recursiveDescribe( Class<?> clazz, String prefix ) { 
		
		// A prefix "a" becomes "a." so child paths read "a.b"; a null prefix leaves property names
		// bare.
		return getVariables( clazz, prefix != null ? prefix+"." : "" );
	}
	
	private static Map<String, CoachVariable> getVariables( Class<?> clazz, String prefix ) {
		Map<String,CoachVariable> variables = new TreeMap<String,CoachVariable>();
		
		String propertyPath;
		
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo( clazz );
			for( PropertyDescriptor pd : beanInfo.getPropertyDescriptors() ) {
				String propertyName = pd.getName();
				if( !pseudoPropertyNames.contains( propertyName ) ) {
					propertyPath = prefix.equals("") ? propertyName : prefix + propertyName;
					Method reader = pd.getReadMethod();
					if ( reader != null ) { 
						CoachVariable variable = new CoachVariable( propertyPath );
						Method writer = pd.getWriteMethod();
						variable.setWriter( writer );
						variable.setReader( reader );
						
						Class<?> type = reader.getReturnType();
						if ( type != null ) {
							variable.setType( type );
							
							// These types are leaves and are not recursed into; the
							// isAssignableFrom checks also hold for supertypes of LocalTime and
							// DateTime, so an Object-typed property counts as a leaf too.
							if ( type.isPrimitive() 
									|| type.isEnum()
									|| type.isAssignableFrom( LocalTime.class )
									|| type.isAssignableFrom( DateTime.class ) ) {
								variables.put( propertyPath, variable );
							} else {
								if ( OntologyObject.class.isAssignableFrom( type ) ) { 
									// custom type: only included when it declares its own toTypedObject()
									for ( Method method: type.getDeclaredMethods() ) { 
										// getDeclaredMethods lists only methods declared by type
										// itself, so a toTypedObject inherited from a superclass
										// does not qualify.
										if ( method.getName().equals("toTypedObject" ) ) { 
											if ( method.getDeclaringClass().equals( type ) ) {
												variables.put( propertyPath, variable );
											}
										}
									}
								} else if ( Map.class.isAssignableFrom( type ) ) { 
									variables.put( propertyPath, variable );
								} else { 
									// custom type not recognized by the ontology, can still be used either for reading only or for assignments
									variables.put( propertyPath, variable );
								}
								
								// recurse into the properties of non-simple types
								Map<String,CoachVariable> underlyingVars = recursiveDescribe( type, propertyPath );
								// Child keys carry the parent path as prefix, so they never
								// overwrite the parent's entry; children are added even when the
								// parent itself was not.
								variables.putAll( underlyingVars );
							}
						}
						
						
						
						
					}
					
				}		
			}
		} catch( Exception e ) {
			// An exception stops the scan of this class and returns the entries gathered so far.
			e.printStackTrace();
		}
	
		
		return variables;
	}
	
	public static Object readVariable( Object root, String path ) {
		
		String pathComponent;
		// For "a.b.c" the first segment is "a", and the remainder "b.c" goes to the recursive
		// call.
		int dotIndex = path.indexOf( '.' );
		if( dotIndex < 0 ) {
			pathComponent = path;
		} else {
			pathComponent = path.substring( 0, dotIndex );
		}
		
		Object o = null;
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo( root.getClass() );
			for( PropertyDescriptor pd : beanInfo.getPropertyDescriptors() ) {
				String propertyName = pd.getName();
				if( propertyName.equals( pathComponent ) ) {
					Method reader = pd.getReadMethod();
					Object child = reader.invoke( root );
					if( dotIndex > 0 ) {
						String remainder = path.substring( dotIndex + 1 );
						o = readVariable( child, remainder ); 
					} else {
						// A null property value makes getClass() throw; the catch below then
						// leaves the result null.
						if ( OntologyObject.class.isAssignableFrom( child.getClass() ) ) { 
							OntologyObject<?> ontologyObject = (OntologyObject<?>)child;
							o = ontologyObject.toTypedObject();
						} else { 
							o = child;
						}
					}
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return o;
	}
	
	public static boolean writeVariable( Object root, String path, Object value ) {
		boolean returnValue = false;
		
		String pathComponent;
		int dotIndex = path.indexOf( '.' );
		if( dotIndex < 0 ) {
			pathComponent = path;
		} else {
			pathComponent = path.substring( 0, dotIndex );
		}
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo( root.getClass() );
			for( PropertyDescriptor pd : beanInfo.getPropertyDescriptors() ) {
				String propertyName = pd.getName();
				if( propertyName.equals( pathComponent ) ) {
					Method reader = pd.getReadMethod();
					// Intermediate objects are read and modified in place; only the last segment's
					// property is actually set.
					Object child = reader.invoke( root );
					if( dotIndex > 0 ) {
						String remainder = path.substring( dotIndex + 1 );
						returnValue = writeVariable( child, remainder, value ); 
					} else {
						if ( OntologyObject.class.isAssignableFrom( child.getClass() ) ) { 
							OntologyObject<?> ontologyObject = (OntologyObject<?>)child;
							returnValue = ontologyObject.fromTypedObject( value );
						} else { 
							// A read-only property has no setter and a wrong-typed value is
							// rejected by invoke; either exception is caught and false is
							// returned.
							Method writer = pd.getWriteMethod();
							writer.invoke( root, value );
							returnValue = true;
						}
					}
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	
}
