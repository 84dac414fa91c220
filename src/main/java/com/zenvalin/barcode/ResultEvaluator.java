package com.zenvalin.barcode;

/**
 * Generic evaluator for detection results.
 */
public abstract class ResultEvaluator<T> {

	/**
	 * The tracker calls evaluate twice per update, once for highlight and once for stop, so the
	 * result should depend on the item alone.
	 */
	private final DetectSettings<T> detectSettings;

	public ResultEvaluator(DetectSettings<T> detectSettings) {
		this.detectSettings = detectSettings;
    }

    public DetectSettings<T> getDetectSettings() {
    	return detectSettings;
    }

	/**
	 * Evaluates a detected item and returns a {@link DetectResultAction} object
	 * which informs the caller which actions it should perform.
	 *
	 * @param item
	 *            to be evaluated.
	 * @return a middleware object representing information about the item in
	 *         question.
	 */
	public abstract DetectResultAction evaluate(T item);
}
