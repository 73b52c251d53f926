/*
 * A DbUtils row built with the no-argument constructor; id stays 0 until insert assigns the key.
 */
package com.ixvitec.icare.app.util.steps.entity;

/**
 * One day's step count, a DbUtils row: today is the date (yyyy-MM-dd), step the count as text.
 */
public class StepData {
	private long id;
	private String today;
	private String step;

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public void setToday(String today) {
		this.today = today;
	}
}
