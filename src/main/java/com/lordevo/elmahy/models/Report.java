/*
 * Collects a user's report on one task: the job id, a status, a comment, reimbursable expenses and
 * a time, all text except the id.
 */
package com.lordevo.elmahy.models;

/**
 * Body of a task report. Setters only.
 */
public class Report {
    private int jobId;
    private String status;
    private String comment;
    /**
     * Stored as text, so the amount goes out in whatever format the user entered.
     */
    private String reimbursableExpenses;
    private String time;

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setReimbursableExpenses(String reimbursableExpenses) {
        this.reimbursableExpenses = reimbursableExpenses;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
