/*
 * Pairs a task's result value with the task that produced it.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

class TaskResult {
    var result: Any
    var task: BaseTask

    constructor(result: Any, task: BaseTask) {
        this.result = result
        this.task = task
    }
}
