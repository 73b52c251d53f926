/*
 * Declares a single callback that receives an integer step value.
 */
package com.ixvitec.icare.app.util.steps;

public interface StepCallBack {

	void Step(int step);
}
