/*
 * Keeps a local copy of tasks in the tasks table, keyed by each task's own id. Tasks are written
 * one at a time or in bulk, updated by id when the employee's job status changes, and deleted by
 * id or all at once. taskToContentValues and cursorToTask turn a task into a row and back, using
 * the five column names defined in DbHelper. Some methods close the database after use and others
 * leave it open; SQLiteOpenHelper reopens it on the next get call after a close.
 */
package com.lordevo.elmahy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.elmahy.models.Task;

import java.util.ArrayList;

public class TaskDbHelper {

    private DbHelper dbHelper;

    public TaskDbHelper(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Starts at -1 so the caller sees -1 both when insert reports a failure and when it throws.
     */
    public long addTask(Task task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        ContentValues values = taskToContentValues(task);
        try {
            id = db.insert("tasks", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Each insert runs alone, with no enclosing transaction, so a row that fails is skipped and
     * the rest are still written.
     */
    public void addTasks(ArrayList<Task> tasks) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (Task task : tasks) {
            ContentValues values = taskToContentValues(task);
            try {
                db.insert("tasks", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (db.isOpen())
            db.close();
    }

    /**
     * Matches on _id as a bound argument; when no row has that id the update changes nothing and
     * reports no error.
     */
    public void updateTaskEmployeeStatus(String taskId,String newStatus) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("employeeStatusOnJob", newStatus);
        try {
            db.update("tasks",values,  "_id = ?", new String[] { taskId });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTask(String taskId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("tasks","_id = ?", new String[] { taskId });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Task> getTasks() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Task> tasks = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM tasks",null);
        // moveToFirst returns false on an empty result, so an empty table gives an empty list and
        // no read is made on a missing row.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                tasks.add(cursorToTask(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        if(db.isOpen())
            db.close();
        return tasks;
    }

    public void deleteAllTasks() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tasks", null, null);
        if (db.isOpen())
            db.isOpen();
    }

    /**
     * Loads and maps every row just to count them.
     */
    public int getTasksSize() {
        return getTasks().size();
    }

    private ContentValues taskToContentValues(Task task) {
        ContentValues cv = new ContentValues();
        // The task's own id becomes the primary key, so inserting a task whose id is already
        // stored fails and leaves the existing row unchanged.
        cv.put("_id", task.getId());
        cv.put("title", task.getTitle());
        cv.put("description", task.getDescription());
        cv.put("scheduledAt", task.getScheduleAt());
        cv.put("employeeStatusOnJob", task.getEmployeeStatusOnJob());
        return cv;
    }

    private Task cursorToTask(Cursor cursor) {
        Task task = new Task();
        task.setId(cursor.getString(cursor.getColumnIndex("_id")));
        task.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        task.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        task.setScheduleAt(cursor.getString(cursor.getColumnIndex("scheduledAt")));
        task.setEmployeeStatusOnJob(cursor.getString(cursor.getColumnIndex("employeeStatusOnJob")));
        return task;
    }

}
