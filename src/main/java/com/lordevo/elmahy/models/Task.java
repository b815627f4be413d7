/*
 * Holds one task as the server describes it. Text and reference numbers are plain strings, while
 * status, type, category, customer, branch, contact, transport, car, employee and report are
 * nested Serializable objects. Screens read a task through the getters and fill or change one
 * through the setters before sending it. Status, company car, hasReport and the working report
 * have getters only. Destination name, destination address, contact name and contact phone have
 * setters only, so this class can write those four for the server but has no way to read them
 * back.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

/**
 * Travels in Bundles as Serializable, so everything it holds is Serializable too.
 * id is a numeric String. scheduleAt is read as "yyyy-MM-dd'T'HH:mm" (Utils parses that form),
 * while CreateTasksActivity sends it as "date time", e.g. "2024-5-7 9:5".
 * hasReport is 1 when a report exists.
 */
public class Task implements Serializable {
    private String id;
    private String title;
    private String description;
    private String scheduleAt;
    private Status status;
    private String employeeStatusOnJob;
    /**
     * Can be absent: the tests use a task with no type, which the details screen shows with its
     * no-type text, so getType() may return null.
     */
    private Type type;
    private Category category;
    /**
     * One of the priority dropdown's entries, "High" or "Normal" in the tests; a task created
     * without a choice reached the server as "Normal".
     */
    private String priority;
    /**
     * Free text that the history edit dialog can change.
     */
    private String project;
    /**
     * Filled when the type is "Service Call", whose own form field is shown only for that type.
     */
    private String serviceCall;
    /**
     * Filled when the type is "Sales Oppurtunity", spelled as the dropdown gives it, through its
     * own field in the form or the edit dialog.
     */
    private String serviceOpportunity;
    private Customer customer;
    private Branch branch;
    private PointOfContact pointOfContact;
    /**
     * The destination and contact fields are typed in when the customer chosen is the "other"
     * entry, instead of picking a branch and a contact. In the tests the server returns them as
     * the task's branch and point of contact.
     */
    private String destinationName;
    private String destinationAddress;
    private String contactName;
    private String contactPhone;
    /**
     * Set from the transport dropdown, whose entries come from the transList of TaskLists.
     */
    private Transportation transportationMean;
    private Car companyCar;
    /**
     * The assigned user: a dispatcher picks one, while a user creating a task is assigned it
     * himself.
     */
    private Employee employee;
    private int hasReport;
    private TaskReport taskWorkingReport;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScheduleAt() {
        return scheduleAt;
    }

    public void setScheduleAt(String scheduleAt) {
        this.scheduleAt = scheduleAt;
    }

    public Status getStatus() {
        return status;
    }

    public String getEmployeeStatusOnJob() {
        return employeeStatusOnJob;
    }

    public void setEmployeeStatusOnJob(String employeeStatusOnJob) {
        this.employeeStatusOnJob = employeeStatusOnJob;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getServiceCall() {
        return serviceCall;
    }

    public void setServiceCall(String serviceCall) {
        this.serviceCall = serviceCall;
    }

    public String getServiceOpportunity() {
        return serviceOpportunity;
    }

    public void setServiceOpportunity(String serviceOpportunity) {
        this.serviceOpportunity = serviceOpportunity;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public PointOfContact getPointOfContact() {
        return pointOfContact;
    }

    public void setPointOfContact(PointOfContact pointOfContact) {
        this.pointOfContact = pointOfContact;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public Transportation getTransportationMean() {
        return transportationMean;
    }

    public void setTransportationMean(Transportation transportationMean) {
        this.transportationMean = transportationMean;
    }

    public Car getCompanyCar() {
        return companyCar;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public int getHasReport() {
        return hasReport;
    }

    public TaskReport getTaskWorkingReport() {
        return taskWorkingReport;
    }
}
