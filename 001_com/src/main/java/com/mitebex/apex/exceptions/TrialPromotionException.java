/*
 * Subtype of TrialException with a message only; catching TrialException also catches it.
 */
package com.mitebex.apex.exceptions;

/**
 * 试用推广 异常
 */
public class TrialPromotionException extends TrialException {
	private static final long serialVersionUID = 1L;

	public TrialPromotionException(String message) {
		super(message);
	}
}
