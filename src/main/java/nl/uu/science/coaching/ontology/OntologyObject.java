package nl.uu.science.coaching.ontology;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.googlecode.openbeans.IntrospectionException;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import nl.uu.science.coaching.Factory;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivity;
import nl.uu.science.sleepcare.SleepcareCoach;
import nl.uu.science.sleepcare.ontology.CoModelConstants;
import nl.uu.science.storage.DataConversion;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Base for values read from and written to content providers. Subclasses override toTypedObject
 * and fromTypedObject; the versions here return null and false.
 */
public class OntologyObject<T> {

	protected final static String TAG = "OntologyObject";

	protected OntologyObject() {
		
	}

	protected void update( Uri uri, String selection, ContentValues cv ) {
		Context context = SleepcareCoach.getAppContext();
		ContentResolver cr = context.getContentResolver();
		cr.update( uri, cv, selection, null );
	}

	protected void insert( Uri uri, ContentValues cv ) {
		Context context = SleepcareCoach.getAppContext();
		ContentResolver cr = context.getContentResolver();
		cr.insert( uri, cv );
	}

	public String createSelectionFrom( Range range, RangeType selectionMode ) {
		return Range.createSelectionFrom( range, selectionMode );
	}

	/**
	 * Same query with a null order, leaving row order to the provider.
	 */
	protected T select( Uri uri, Class<? extends T> elementClass, String[] projection, String selection ) { 
		return select( uri, elementClass, projection, selection, null ); 
	}
	
	/**
	 * Given query parameters, extract the first row that represents a java
	 * object of specified class
	 * 
	 * @param uri
	 *            Uri of the database table on which the query is taken
	 * @param clazz
	 *            Java class of returned object
	 * @param projection
	 *            List of database fields to project
	 * @param selection
	 *            WHERE clause
	 * @param order
	 *            ORDER clause
	 * @return first row as representation of object of given class
	 */ 
	protected T select( Uri uri, Class<? extends T> clazz, String[] projection, String selection, String order ) {
		
		Object returnValue = null;
		
		// A selection containing "empty_range" skips the query and yields the type's default
		// value, so selection must not be null. No matching rows yields null instead.
		if ( !selection.contains("empty_range") ) { 

			Context context = SleepcareCoach.getAppContext();
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query( uri, projection, selection, null, order );

			if ( cur != null ) { 
				try {
					if ( !cur.isBeforeFirst() ) { 
					} else { 
						if (cur.moveToNext() ) { 
							try {
								returnValue = deliverValue( cur, clazz, projection );
							} catch( InstantiationException e ) {
								e.printStackTrace();
							} catch( IllegalAccessException e ) {
								e.printStackTrace();
							} catch( IntrospectionException e ) {
								e.printStackTrace();
							}
						}
					}
				} finally { 
					cur.close();
				}
			}
		} else { 
			returnValue = deliverDefaultValue( clazz );
		}
		
		@SuppressWarnings("unchecked")
		T typedReturnValue = (T)returnValue;
		return typedReturnValue;  
	}

	/**
	 * Given query parameters, extract the row at a given index that represents
	 * a java object of specified class
	 * 
	 * @param uri
	 *            Uri of the database table on which the query is taken
	 * @param clazz
	 *            Java class of returned object
	 * @param projection
	 *            List of database fields to project
	 * @param selection
	 *            WHERE clause
	 * @param order
	 *            ORDER clause
	 * @return row at given index as representation of object of given class
	 */
	protected T selectAtRowNum( Uri uri, Class<? extends T> clazz, String[] projection, String selection, String order, int rowNum ) {
		// rowNum is zero-based; a row outside the result gives null. Unlike select, no
		// "empty_range" check is made here.
		Object returnValue = null;
		Log.v( TAG, "Running query on " + uri.toString());
		
		Context context = SleepcareCoach.getAppContext();
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query( uri, projection, selection, null, order );
		if ( cur != null ) { 
			try {
				if ( cur.moveToPosition( rowNum ) ) {
					try {
						returnValue = deliverValue( cur, clazz, projection );
					} catch( InstantiationException e ) {
						e.printStackTrace();
					} catch( IllegalAccessException e ) {
						e.printStackTrace();
					} catch( IntrospectionException e ) {
						e.printStackTrace();
					}
				}
			} finally { 
				cur.close();
			} 
		} 

		@SuppressWarnings("unchecked")
		T typedReturnValue = (T)returnValue;
		return typedReturnValue;
	}

	/**
	 * Extract a java object from a database row
	 * 
	 * @param cur
	 *            Cursor specifying the database row
	 * @param clazz
	 *            Java class of object to extract
	 * @param projection
	 *            List of database fields in row
	 * @return a java object representing database row
	 */
	public T deliverValue( Cursor cur, Class<? extends T> clazz, String[] projection )
			throws InstantiationException, IllegalAccessException, IntrospectionException {

		// Only column 0 is read; extra columns are logged but ignored. A SQL NULL gives the type's
		// default. Text that does not parse as a number throws NumberFormatException, which the
		// select methods do not catch.
		Object returnValue = null;

		if (projection.length > 1) {
			Log.e( TAG, "Error: more than one field in projection?" );
		}
		int numberOfColumns = cur.getColumnCount();
		if (numberOfColumns > 1) {
			Log.e( TAG, "Error: more than one field in query result?" );
		}

		String returnValueAsString = cur.getString(0);

		if ( returnValueAsString != null ) { 
			if (clazz.equals( Integer.class ) ) { 
				returnValue = Integer.valueOf( returnValueAsString );
			} else if (clazz.equals( Float.class ) ) { 
				returnValue = Float.valueOf( returnValueAsString );
			} else if ( LocalTime.class.isAssignableFrom( clazz ) ) {
				// Time columns hold a number that DataConversion.SQLite2JavaTime turns into Java
				// time before it is wrapped.
				long sqliteTime = Long.valueOf( returnValueAsString );
				returnValue = new DateTime( DataConversion.SQLite2JavaTime( sqliteTime ) ).toLocalTime();
			} else if ( DateTime.class.isAssignableFrom( clazz ) ) {
				long sqliteTime = Long.valueOf( returnValueAsString );
				returnValue = new DateTime( DataConversion.SQLite2JavaTime( sqliteTime ) );
			} else if ( String.class.isAssignableFrom( clazz ) ) {
				returnValue = returnValueAsString;
			} else {
				Log.w( TAG, "Warning: do not know how to return object of class '" + clazz.getName() + "'" );
			}
		} else { 
			returnValue = deliverDefaultValue( clazz );
		}
		if (returnValue == null) {
			Log.w( TAG, "Warning: returning null" );
		}
		@SuppressWarnings("unchecked")
		T typedReturnValue = (T)returnValue;
		return typedReturnValue;
	}

	/**
	 * Fallback values for the "empty_range" marker and for NULL columns. Each ScheduledActivity
	 * default is a fresh placeholder object; unsupported classes get null.
	 */
	private T deliverDefaultValue( Class<? extends T> elementClass ) {

		Object returnValue = null;

		if (elementClass.equals( Integer.class ) ) { 
			returnValue = CoModelConstants.INTEGER_DEFAULT;
		} else if (elementClass.equals( Float.class ) ) { 
			returnValue = CoModelConstants.FLOAT_DEFAULT;
		} else if ( LocalTime.class.isAssignableFrom( elementClass ) ) {
			returnValue = CoModelConstants.LOCAL_TIME_DEFAULT;
		} else if ( DateTime.class.isAssignableFrom( elementClass ) ) {
			returnValue = CoModelConstants.DATE_TIME_DEFAULT;
		} else if ( String.class.isAssignableFrom( elementClass ) ) {
			returnValue = CoModelConstants.STRING_DEFAULT;
		} else if ( ScheduledActivity.class.isAssignableFrom( elementClass ) ) { 
			returnValue = new ScheduledActivity( 0, null, 0l, 0, null, null, null, null );
		} else {
			Log.w( TAG, "Warning: do not know how to return object of class '" + elementClass.getName() + "'" );
		}

		if ( returnValue == null) {
			Log.w( TAG, "Warning: returning null");
		}
		
		@SuppressWarnings("unchecked")
		T typedReturnValue = (T)returnValue;
		return typedReturnValue;
	}
	
	/** Select all matching rows */

	protected List<T> selectAll( Uri uri, Class<? extends T> elementClass, String[] projection, String selection, String order) {
		// Returns null when the provider gives no cursor, an empty list when nothing matches, and
		// an immutable empty list for "empty_range".
		List<T> returnValue = null;
		Log.v( TAG, "Running query on " + uri.toString() );

		if ( !selection.contains("empty_range") ) { 
			Context context = SleepcareCoach.getAppContext();
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query( uri, projection, selection, null, order );

			if ( cur != null ) { 
				try {
					if ( !cur.isBeforeFirst() ) { 
					} else { 
						returnValue = new LinkedList<T>();
						while ( cur.moveToNext() ) {
							try {
								// A row whose conversion throws one of the caught exceptions is
								// skipped; null values are still added.
								returnValue.add( deliverValue( cur, elementClass, projection ) );
							} catch( InstantiationException e ) {
								e.printStackTrace();
							} catch( IllegalAccessException e ) {
								e.printStackTrace();
							} catch( IntrospectionException e ) {
								e.printStackTrace();
							}
						} 
					}
				} finally { 
					cur.close();
				}
			}
		} else { 
			returnValue = Collections.emptyList();
		}
		return returnValue;
	}

	/** Select the first matching row */
	@SuppressWarnings("unchecked")
	protected T selectValues( Uri uri, Class<? extends T> clazz, String selection, String order ) {
	
		Object returnValue = null;
		
		Log.v( TAG, "Running query on " + uri.toString() );
				
		if ( !selection.contains("empty_range") ) { 

	
			Context context = SleepcareCoach.getAppContext();
			ContentResolver cr = context.getContentResolver();
			// A null projection fetches every column, so deliverValues can build the object from
			// the whole row. No rows yields null; "empty_range" yields the default.
			Cursor cur = cr.query( uri, null, selection, null, order );
	
			if ( cur != null ) { 
				try {
					if ( !cur.isBeforeFirst() ) { 
					} else { 
						if (cur.moveToNext() ) { 
							try {
								returnValue = deliverValues( cur, clazz );
							} catch( InstantiationException e ) {
								e.printStackTrace();
							} catch( IllegalAccessException e ) {
								e.printStackTrace();
							} catch( IntrospectionException e ) {
								e.printStackTrace();
							}
						}
					}
				} finally { 
					cur.close();
				}
			}
		} else { 
			returnValue = deliverDefaultValue( clazz );
		}
		
		
		return (T) returnValue;
	}
	
	/** Select all matching rows */

	protected Set<T> selectValuesAll( Uri uri, Class<? extends T> elementClass, String selection, String order) {
		// Duplicates collapse by equals(). Returns null without a cursor, an empty set with no
		// rows, and an immutable empty set for "empty_range".
		Set<T> returnValue = null;
		Log.v( TAG, "Running query on " + uri.toString() );

		if ( !selection.contains("empty_range") ) { 
			Context context = SleepcareCoach.getAppContext();
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query( uri, null, selection, null, order );

			if ( cur != null ) { 
				try {
					if ( !cur.isBeforeFirst() ) { 
					} else { 
						returnValue = new HashSet<T>();
						while ( cur.moveToNext() ) {
							try {
								returnValue.add( deliverValues( cur, elementClass ) );
							} catch( InstantiationException e ) {
								e.printStackTrace();
							} catch( IllegalAccessException e ) {
								e.printStackTrace();
							} catch( IntrospectionException e ) {
								e.printStackTrace();
							}
						} 
					}
				} finally { 
					cur.close();
				}
			}
		} else { 
			returnValue = Collections.emptySet();
		}
		return returnValue;
	}

	
	@SuppressWarnings("unchecked")
	/**
	 * Extract a java object from a full database row
	 * 
	 * @param cur
	 *            Cursor specifying the database row
	 * @param clazz
	 *            Java class of object to extract
	 * @return a java object representing database row
	 */
	public T deliverValues( Cursor cur, Class<? extends T> clazz ) throws InstantiationException, IllegalAccessException, IntrospectionException {

		// Only ScheduledActivity is built, via Factory. A NULL first column gives the placeholder
		// default; other classes give null.
		Object returnValue = null;
		String returnValueAsString = cur.getString(0);

		if ( returnValueAsString != null ) { 
			if (clazz.equals( ScheduledActivity.class) ) { 
				returnValue = Factory.createScheduleEntry( cur );
			} else {
				Log.w( TAG, "Warning: do not know how to return object of class '" + clazz.getName() + "'" );
			}
		} else { 
			returnValue = deliverDefaultValue( clazz );
		}

		if (returnValue == null) {
			Log.w( TAG, "Warning: returning null" );
		}
		
		return (T)returnValue;
	}
	
	
	@Override
	public String toString() {
		return "";
	}
	
	/** Wrapper methods to facilitate querying from other parts of the system **/
	
	public boolean fromTypedObject( Object object ) {
		// Returning false tells OntologyInspector.writeVariable that the write did not happen.
		return false;
	}
	
	public T toTypedObject() {
		// OntologyInspector lists OntologyObject properties only when their class declares its own
		// toTypedObject, so this null is not exposed through getVariables.
		return null;
	}
}
