/*
 * Page side of the app's "polar" bridge. The app replies through window.polar.*Response(id, value)
 * and sends bear-<name> events; this file routes each reply to the callback that asked for it.
 * Pages call window.bear.getData(level, name, callback) and the like.
 */
(function () {
    var polar = window.polar;
    var waiting = {};
    var next = 0;

    function ask(callback) {
        var id = "cb" + (next++);
        waiting[id] = callback;
        return id;
    }

    function reply(id, value) {
        var callback = waiting[id];
        delete waiting[id];
        if (callback) {
            callback(value);
        }
    }

    polar.getDataResponse = reply;
    polar.listDataResponse = reply;
    polar.recordingIsAvailableResponse = reply;
    polar.getTaskStatusesResponse = reply;
    polar.getQuizScoresResponse = reply;
    polar.retrieveSelfEvaluationJS = reply;

    window.bear = {
        getData: function (level, name, callback) { polar.nativeGetData(level, name, ask(callback)); },
        listData: function (level, prefix, callback) { polar.nativeListData(level, prefix, ask(callback)); },
        recordingIsAvailable: function (name, callback) { polar.nativeRecordingIsAvailable(name, ask(callback)); },
        getTaskStatuses: function (taskIds, callback) { polar.nativeGetTaskStatuses(JSON.stringify(taskIds), ask(callback)); },
        getQuizScores: function (taskIds, callback) { polar.nativeGetQuizScores(JSON.stringify(taskIds), ask(callback)); },
        retrieveSelfEvaluation: function (callback) { polar.nativeRetrieveSelfEvaluationResponses(ask(callback)); },
        on: function (name, handler) { document.addEventListener("bear-" + name, handler, false); }
    };
})();
