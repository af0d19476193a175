package nl.uu.science.sleepcare.ontology.coprocess.image;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.ontology.OntologyObject;
import nl.uu.science.sleepcare.ontology.CoModelConstants;

import org.joda.time.LocalTime;

public final class Commitments extends OntologyObject<Object> {
	
	/**
	 * This string must equal the name stored on NegotiationStep rows. Zeal also queries
	 * 'timeInBed' directly.
	 */
	private  Commitment timeInBed = new Commitment("timeInBed");

	/**
	 * "timeToBed" and "riseTime" are likewise the names looked up in NegotiationStep.
	 */
	private  TimeCommitment timeToBed = new TimeCommitment("timeToBed");
	
	private  TimeCommitment riseTime = new TimeCommitment("riseTime");
	
	public Commitments() {}
	
	/**
	 * Current and past commitments on TIME-IN-BED, in MINUTES.
	 * @return a commitment object from which the current and previous adjusted commitments can be derived
	 */
	public Commitment getTimeInBed() {
		return timeInBed;
	}
	
	/**
	 * Current and past commitments on TIME-TO-BED.
	 * @return a time commitment object from which the current and previous adjusted time commitments can be derived
	 */
	public TimeCommitment getTimeToBed() {
		return timeToBed;
	}
	
	/**
	 * Current and past commitments on Rise Time.
	 * @return a time commitment object from which the current and previous adjusted time commitments can be derived
	 */
	public TimeCommitment getRiseTime() {
		return riseTime;
	}

	////////////////////// COMMITMENT COMPLEX TYPES //////////////////////////
	
	public final static class AdjustedCommitment extends OntologyObject<Float> {

		/**
		 * Stored in minutes, while every getter except toString returns hours. For example, 420
		 * gives 7.0 from toTypedObject and 7.25 from getAdd15Minutes.
		 */
		private Float committedTime_minutes;
		
		public AdjustedCommitment(Float committedTime_minutes) {this.committedTime_minutes = committedTime_minutes;}
		
		/**
		 * @return the current commitment plus additional 15 minutes, in hours
		 */
		public Float getAdd15Minutes() {
			// Values at or below FLOAT_DEFAULT come back as FLOAT_DEFAULT, so a missing commitment
			// is never converted to hours.
			return committedTime_minutes <= CoModelConstants.FLOAT_DEFAULT ? CoModelConstants.FLOAT_DEFAULT : (committedTime_minutes+15) / 60;
		}
		
		/**
		 * @return the current commitment plus additional 30 minutes, in hours
		 */
		public Float getAdd30Minutes() {
			return committedTime_minutes <= CoModelConstants.FLOAT_DEFAULT ? CoModelConstants.FLOAT_DEFAULT : (committedTime_minutes+30) / 60;
		}
		
		/**
		 * @return the current commitment minus 15 minutes, in hours
		 */
		public Float getSubtract15Minutes() {
			// Commitments of 15 minutes or less give FLOAT_DEFAULT rather than zero or negative
			// hours. A commitment of 45 gives 0.5.
			return (committedTime_minutes <= CoModelConstants.FLOAT_DEFAULT || committedTime_minutes <= 15) ? CoModelConstants.FLOAT_DEFAULT :  (committedTime_minutes-15) / 60;
		}

		@Override
		public Float toTypedObject() {
			return committedTime_minutes <= CoModelConstants.FLOAT_DEFAULT ? CoModelConstants.FLOAT_DEFAULT : committedTime_minutes / 60;
		}

		@Override
		public String toString() {
			// In minutes, unlike toTypedObject.
			return String.valueOf(committedTime_minutes);
		}
		
	}
	
	public final static class AdjustedTimeCommitment extends OntologyObject<LocalTime> {

		/**
		 * Never null when built by TimeCommitment, which substitutes LOCAL_TIME_DEFAULT. A null
		 * here would fail in every getter.
		 */
		private LocalTime currentlyCommittedTime;
		
		public AdjustedTimeCommitment(LocalTime committedTime) {this.currentlyCommittedTime = committedTime;}
		
		/**
		 * @return the current time commitment plus additional 30 minutes  
		 */
		public LocalTime getAdd30Minutes() {
			// LOCAL_TIME_DEFAULT is returned unshifted so the missing-value marker survives.
			// LocalTime arithmetic wraps at midnight: 23:45 plus 30 gives 00:15.
			return currentlyCommittedTime.isEqual(CoModelConstants.LOCAL_TIME_DEFAULT) ? currentlyCommittedTime : currentlyCommittedTime.plusMinutes(30);
		}
		
		/**
		 * @return the current time commitment minus 15 minutes
		 */
		public LocalTime getSubtract15Minutes() {
			// 00:10 minus 15 wraps to 23:55.
			return currentlyCommittedTime.isEqual(CoModelConstants.LOCAL_TIME_DEFAULT) ? currentlyCommittedTime : currentlyCommittedTime.minusMinutes(15);
		}
		
		/**
		 * @return the current time commitment minus 30 minutes
		 */
		public LocalTime getSubtract30Minutes() {
			return currentlyCommittedTime.isEqual(CoModelConstants.LOCAL_TIME_DEFAULT) ? currentlyCommittedTime : currentlyCommittedTime.minusMinutes(30);
		}

		@Override
		public LocalTime toTypedObject() {
			return currentlyCommittedTime;
		}
		@Override
		public String toString() {
			return currentlyCommittedTime.toString("HH:mm");
		}
		
	}
	
	///////////////// COMMITMENTS ON GENERIC PARAMETERS ///////////////////
	
	public final static class Commitment extends OntologyObject<Float> {
		
		private String name;
		
		public Commitment(String name) {this.name = name;}
		
		/**
		 * @return the actual commitment value (in minutes) from the NegotiationStep where agreement is yes
		 */
		public AdjustedCommitment getCurrent() {
			// Only rows with agreement 2 count, and the newest by _id wins, so a later agreement
			// replaces earlier ones.
			String selection = "name = '"+this.name+"' AND agreement = 2";
			Float committedTime_minutes = select(Coaching.NegotiationStep.CONTENT_URI,Float.class,new String[]{"value"},selection,"_id DESC");
			
			// With no agreed row this yields FLOAT_DEFAULT, which AdjustedCommitment passes
			// through unconverted.
			if (committedTime_minutes == null)
				committedTime_minutes = CoModelConstants.FLOAT_DEFAULT;
			
			return new AdjustedCommitment(committedTime_minutes);
		}

		/**
		 * @return the previous commitment value (in minutes) from the NegotiationStep where agreement is yes
		 */
		public AdjustedCommitment getPrevious() {
			String selection = "name = '"+this.name+"' AND agreement = 2";
			int rowNum = 1;
			// Same filter and order as getCurrent. Row 1 of the newest-first list is taken as the
			// commitment before the current one, and a null result becomes FLOAT_DEFAULT.
			Float prev_committedTime_minutes = selectAtRowNum(Coaching.NegotiationStep.CONTENT_URI, Float.class, new String[]{"value"}, selection, "_id DESC", rowNum);
			if (prev_committedTime_minutes == null)
				prev_committedTime_minutes = CoModelConstants.FLOAT_DEFAULT;
			
			return new AdjustedCommitment(prev_committedTime_minutes);
		}
		
	}
	
	public final static class TimeCommitment extends OntologyObject<LocalTime> {
		
		private String name;
		
		public TimeCommitment(String name) {this.name = name;}
		
		/**
		 * @return the previous value of any time-based commitment (e.g., time-to-bed; waking-time) from the NegotiationStep where agreement is yes
		 */
		public AdjustedTimeCommitment getPrevious() {
			String selection = "name = '"+this.name+"' AND agreement = 2";
			int rowNum = 1;
			// As in Commitment.getPrevious, row 1 of the newest-first list; a null result becomes
			// LOCAL_TIME_DEFAULT.
			LocalTime prev_committedTime = selectAtRowNum(Coaching.NegotiationStep.CONTENT_URI, LocalTime.class, new String[]{"value"}, selection, "_id DESC", rowNum);
			if (prev_committedTime == null)
				prev_committedTime = CoModelConstants.LOCAL_TIME_DEFAULT;
			
			return new AdjustedTimeCommitment(prev_committedTime);
		}

		
		/**
		 * @return the actual value of any time-based commitment (e.g., time-to-bed; waking-time) from the NegotiationStep where agreement is yes
		 */
		public AdjustedTimeCommitment getCurrent() {
			String selection = "name = '"+this.name+"' AND agreement = 2";
			// A null result becomes LOCAL_TIME_DEFAULT, so AdjustedTimeCommitment never holds
			// null.
			LocalTime committedTime = select(Coaching.NegotiationStep.CONTENT_URI, LocalTime.class, new String[]{"value"}, selection, "_id DESC");
			if (committedTime == null)
				committedTime = CoModelConstants.LOCAL_TIME_DEFAULT;
			
			return new AdjustedTimeCommitment(committedTime);
		}
		
	}

}
