package nl.uu.science.coaching.ontology;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import nl.uu.science.sleepcare.SleepcareCoach;

/** An OntologyObject whose value is stored in the database as the text of an enum constant. */ 
public class EnumOntologyObject extends OntologyObject<Object> {

	/**
	 * Returns the enum held in the first matching row, or null when the query yields no cursor or
	 * no rows.
	 */
	protected <T extends Enum<?>> T selectEnum( Uri uri, Class<? extends Enum> required_java_type, String selection, String attribute ) { 
		
		Context context = SleepcareCoach.getAppContext();
		ContentResolver cr = context.getContentResolver();
		
		T returnValue = null;
		String[] projection = new String[] { attribute };
		Cursor cur = cr.query( uri, projection, selection, null, null );
		if ( cur != null ) { 
			try {
				if ( !cur.isBeforeFirst() ) { 
				} else { 
					if (cur.moveToNext() ) { 
						returnValue = (T) createEnum( cur, attribute, required_java_type );
					}
				}
			} finally { 
				cur.close();
			}
		}
		return returnValue;
	}
	
	

	/**
	 * The stored text must match a constant name once one leading underscore is dropped, e.g.
	 * "_NONE" gives NONE; any other text makes Enum.valueOf throw IllegalArgumentException.
	 */
	public static <T extends Enum<?>> T createEnum( Cursor cur, String columnName, Class<? extends Enum> elementClass ) { 

		/** extract a string value **/
		String enumName = cur.getString( cur.getColumnIndex ( columnName ) );

		/* strip a leading underscore from the stored value */
		if (enumName.startsWith( "_" )) { 

			enumName = enumName.substring( 1 );
		}

		/** Enum in database are saved as text, create the corresponding enum object **/
		return (T) Enum.valueOf( elementClass, enumName );
	}
	
}
