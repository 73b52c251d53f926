package com.ixvitec.icare.app.util.physicalexamination.entity;

/**
 * The readings of one camera exam, shown without a report (an exam that is neither stored nor
 * submitted); date is epoch milliseconds.
 */
public class ExamRecord extends Exam {
}
