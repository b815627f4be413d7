/*
 * Callback contract for task lists with two request methods; success arrives either as a plain
 * Tasks list or, through setTasksWithCars, alongside two separate Car lists, and errors carry an
 * action code.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.Car;
import com.lordevo.elmahy.models.Tasks;

import java.util.ArrayList;

public interface ITasksListener {
    void getTasks();
    void getTasksNotify();

    void startLoading();

    void setTasks(ArrayList<Tasks> data);

    void setTasksWithCars(ArrayList<Tasks> data, ArrayList<Car> cars, ArrayList<Car> otherCars);

    void setErrorTasks(String error, int actionCode);

    void stopLoading();
}
