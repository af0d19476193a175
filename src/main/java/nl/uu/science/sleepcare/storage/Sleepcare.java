/*
 * Holds the names shared by SQL and the Android content provider for the sleepcare database: its
 * name and version, the diary's table and view names, their column names and a content URI for
 * each under the nl.uu.science.sleepcare.provider authority. Nested classes group these by table
 * or view. The per-night views reuse Nights.NIGHT_ID as their key column, while the per-week views
 * key on week_number. Nothing here is computed at run time beyond parsing each URI when its nested
 * class is first loaded.
 */
package nl.uu.science.sleepcare.storage;

import android.net.Uri;

import nl.uu.science.storage.BaseColumns;

public final class Sleepcare {

	
	
    /*******************************************
     * DATABASE METADATA
     */    
	public static final String DATABASE_NAME = "sleepcare";
    public static final int DATABASE_VERSION = 49;
    

    
    /*******************************************
     * DIARY
     */
    public static final class Diary {

        /*******************************************
         * NIGHTS
         */
        public static final class Nights implements BaseColumns {
            public static final String TABLE_NAME = "nights";

            /**
             * The path is written out rather than built from TABLE_NAME, so renaming the table
             * leaves this URI unchanged; the view classes below build theirs from VIEW_NAME
             * instead.
             */
            public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/nights");
            
            /**
             * Foreign key name used by Awakenings and the per-night views; Factory reads a night's
             * own key from _ID, inherited from BaseColumns, not from this column.
             */
            public static final String NIGHT_ID = "night_id";

            public static final String FROM_DAY_NR = "from_day_nr";
            public static final String FROM_DATE = "from_date";
            public static final String TO_DAY_NR = "to_day_nr";
            public static final String TO_DATE = "to_date";
            public static final String REST_TIMESTAMP = "rest_timestamp";
            public static final String RISE_TIMESTAMP = "rise_timestamp";
            public static final String SLEEP_QUALITY = "sleep_quality";
            public static final String COMMENTS = "comments";
            public static final String COMPLETE = "complete";
            
        }
        
        /*******************************************
         * AWAKENINGS
         */
        public static final class Awakenings implements BaseColumns {
            public static final String TABLE_NAME = "awakenings";

            /**
             * Also a literal path, independent of TABLE_NAME.
             */
            public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/awakenings");
            
            /**
             * Aliases Nights.NIGHT_ID, so an awakening points at its night through a column with
             * the same name.
             */
            public static final String NIGHT_ID = Nights.NIGHT_ID;
            public static final String AWAKENING_TIMESTAMP = "awakening_timestamp";
            public static final String AWAKENING_TYPE = "awakening_type";
            public static final String CURRENT  = "current";
            /**
             * The column name carries no unit; Factory.createAwakening parses its text as an int.
             */
            public static final String DURATION_MINUTES = "duration";
            public static final String OUT_OF_BED = "out_of_bed";
            
        }
        
        /*******************************************
         * SLEEP PARAMETERS
         */
        public static final class Sleep {

            /**
             * Time in bed
             */
        	
            public static final class TimeInBed {
            	public static final String VIEW_NAME = "time_in_bed";

            	/**
            	 * Both parts are constants, so this URI always tracks VIEW_NAME and is parsed once
            	 * when TimeInBed is first loaded.
            	 */
            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            	public static final String NIGHT_ID = Nights.NIGHT_ID;
            	public static final String TIME_IN_BED_MINUTES = "time_in_bed_minutes";
            }
            
            /**
             * Total time awake
             */
            
            public static final class TotalTimeAwake {
            	public static final String VIEW_NAME = "time_awake";
            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            	public static final String NIGHT_ID = Nights.NIGHT_ID;
            	public static final String TOTAL_AWAKE_MINUTES = "total_awake_minutes";
            }
            
            /**
             * Sleep time
             */
            public static final class SleepTime {
            	public static final String VIEW_NAME = "sleep_time";
            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            	public static final String NIGHT_ID = Nights.NIGHT_ID;
            	public static final String SLEEP_TIME_MINUTES = "sleep_time_minutes";
            }
            
            /**
             * Sleep efficiency
             */
            
            public static final class SleepEfficiency {
            	public static final String VIEW_NAME = "sleep_efficiency";
            	/**
            	 * The column shares its text with VIEW_NAME, so queries on this view select a
            	 * column named like the view itself.
            	 */
            	public static final String SLEEP_EFFICIENCY = "sleep_efficiency";

            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            	public static final String NIGHT_ID = Nights.NIGHT_ID;

            	public static final class PerWeek {
            		
            		/**
            		 * Keyed by week rather than night, so no NIGHT_ID is defined here.
            		 */
            		public static final String VIEW_NAME = "sleep_efficiency_per_week";

            		public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            		public static final String SLEEP_EFFICIENCY_PER_WEEK = "sleep_efficiency_per_week";
            		/**
            		 * Same text as the comments column in SleepQuality.PerWeek, so a join of the
            		 * two weekly views needs aliases to tell them apart.
            		 */
            		public static final String SLEEP_COMMENTS_PER_WEEK = "sleep_comments_per_week";
            		
            		/**
            		 * week_number is spelt the same in both per-week views and in ExpectedWeeks,
            		 * which lets them be matched on it directly.
            		 */
            		public static final String WEEK_NUMBER = "week_number";
            	}
            }
            
            /**
             * Sleep quality
             */
            
            public static final class SleepQuality {

            	/**
            	 * Sleep quality has only this weekly view; per-night scores sit in the
            	 * SLEEP_QUALITY column of Nights.
            	 */
            	public static final class PerWeek {
            	
            		public static final String VIEW_NAME = "sleep_quality_per_week";

            		public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            		public static final String SLEEP_QUALITY_PER_WEEK = "sleep_quality_per_week";
            		public static final String SLEEP_COMMENTS_PER_WEEK = "sleep_comments_per_week";

            		public static final String WEEK_NUMBER = "week_number";
            	}
            }
            
            /**
             * Terminal wakefulness
             */
            
            public static final class TerminalWakefulness {
            	public static final String VIEW_NAME = "terminal_wakefulness";

            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            	/**
            	 * Only the key column is named here, as in the views below it, so reading the
            	 * value goes by column position, as createSleepParameter does.
            	 */
            	public static final String NIGHT_ID = Nights.NIGHT_ID;
            }
            
            /**
             * Wake after sleep onset (WASO)
             */
            
            public static final class WakeAfterSleepOnset {
            	public static final String VIEW_NAME = "wake_after_sleep_onset";

            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            	public static final String NIGHT_ID = Nights.NIGHT_ID;
            }
            
            /**
             * Sleep onset latency
             */
            
            public static final class SleepOnsetLatency {
            	public static final String VIEW_NAME = "sleep_onset_latency";

            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            	public static final String NIGHT_ID = Nights.NIGHT_ID;
            }
           
            /*
             * Number of awakenings
             */
            
            public static final class NumberOfAwakenings {
            	public static final String VIEW_NAME = "number_of_awakenings";

            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + VIEW_NAME);

            	public static final String NIGHT_ID = Nights.NIGHT_ID;
            }
            
            /**
             * Nested with the views yet described by TABLE_NAME, matching the EXPECTED_WEEKS
             * constant, which DatabaseTable keeps out of sync.
             */
            public static final class ExpectedWeeks {
            	public static final String TABLE_NAME = "expected_weeks";

            	public static final Uri CONTENT_URI = Uri.parse("content://nl.uu.science.sleepcare.provider/" + TABLE_NAME);

            	public static final String WEEK_NUMBER = "week_number";
            }
            
            
        }
    }
}
