/*
 * Names a task by id; validate throws ContentException when the id is null, and toString prefixes
 * the id with Task:.
 */
package uk.co.dalnotra.reader.core;

public final class Task {
    public String id;

    public Task(String id) {
        this.id = id;
    }

    public final void validate() throws ContentException {
        if(this.id == null)
            throw new ContentException("No id for task");
    }

    @Override
    public final String toString() {
        return "Task: " + this.id;
    }
}
