package com.garlemex.sdk.player;

import java.util.concurrent.TimeUnit;

/**
 * Miscellaneous utility functions for the Deezer Android SDK.
 * 
 */
public final class PlayerUtils {

	/**
	 * A list of units.
	 * 
	 * This class is not meant to be instantiated.
	 * 
	 */
	public static final class Unit {

		/**
		 * Bits.
		 */
		public static final int BITS = 1;

		/**
		 * KiloBits.
		 */
		public static final int KILOBITS = 2;

		/**
		 * Samples.
		 */
		public static final int SAMPLES = 3;

		/**
		 * Milliseconds.
		 */
		public static final int MILLISECONDS = 4;

		/**
		 * Seconds.
		 */
		public static final int SECONDS = 5;

		/**
		 * Order and content of this array are what getValues() reports; add any new unit constant
		 * here too.
		 */
		private static final int[] values = { BITS, KILOBITS, SAMPLES,
				MILLISECONDS, SECONDS };

		/**
		 * Get the list of units.
		 * 
		 * @return An array containing all available units.
		 */
		public static int[] getValues() {
			// Returns a copy so callers cannot change the shared array.
			return values.clone();
		}

		/**
		 * Protected ctor to avoid instantiating this class.
		 */
		protected Unit() {
		}
	}
	
	/**
	 * Each constant carries its bit rate in kilobits per second, e.g. ENCODING_BITRATE_128 gives
	 * 128.
	 */
	public enum EncodingBitrate {
		ENCODING_BITRATE_64 (64),
		ENCODING_BITRATE_128 (128),
		ENCODING_BITRATE_256 (256),
		ENCODING_BITRATE_320 (320)
		;

		private final int bitRateKbps;

		EncodingBitrate(final int bitRateKbps) {
			this.bitRateKbps = bitRateKbps;
		}

		public final int getBitRateKbps() {
			return this.bitRateKbps;
		}
	}

	/**
	 * Convert an amount from one unit to another.
	 * 
	 * @param value
	 *            The amount to convert.
	 * @param unit
	 *            The unit of the amount to convert, one of the {@link Unit} values.
	 * @return The converted amount.
	 */
	public static int convert(final int value, final int unit) {
		// Divisor 1 leaves SAMPLES, SECONDS and unknown units unchanged.
		int divisor = 1;
		switch (unit) {
		case Unit.BITS:
			divisor = 8; // We work with bytes.
			break;
		case Unit.KILOBITS:
			// Kilobits to bytes: 128 kbit gives 128 * 1000 / 8 = 16 000.
			return value * 125; // We work with bytes.
		case Unit.MILLISECONDS:
			divisor = 1000;
			break;
		default:
			break;// Will be 1 because divisor has been initialized to 1.
		}
		// Integer division truncates, so 7 bits gives 0 bytes.
		return value/divisor;
	}
	
	/**
	 * Convert an amount to a time duration.
	 * 
	 * @param value
	 *            The amount to convert.
	 * @param sampleRateKhz
	 *            The rate, converted with {@link #convert(int, int)}.
	 * @param unit
	 *            The unit of {@code sampleRateKhz}, one of the {@link Unit} values.
	 * @param targetUnit
	 *            The target time unit; only {@link TimeUnit#SECONDS} changes the
	 *            result, any other unit gives milliseconds.
	 * @return The converted amount.
	 */
	public static int convert(final long value, final int sampleRateKhz, final int unit, final TimeUnit targetUnit) {
		// Any target unit other than SECONDS keeps divisor 1, so the result is in milliseconds.
		int divisor = 1;
		switch (targetUnit) {
		case MILLISECONDS:
			divisor = 1;
			break;
		case SECONDS:
			divisor = 1000;
			break;
		default:
			break;
		}
		// Example: value 88200 with rate 44 in SAMPLES and SECONDS gives 88200 / 44 / 1000 =
		// 2.0045, rounded to 2. A rate that converts to 0 divides by zero in integer arithmetic
		// and throws ArithmeticException.
		return (int) Math.round((double) value / convert(sampleRateKhz, unit) / divisor);
	}
}
