// Page helpers for the course viewer: the app calls App.switchImSmView after each load and the
// pages report quiz results through the "app" JavaScript interface.
var App = {
  switchImSmView: function (mode, animated) {
    document.body.className = mode === 'im' ? 'im' : 'sm';
  },
  answer: function (quizId, correct, total) {
    var percent = Math.round(100 * correct / total);
    var passed = percent >= 75;
    document.getElementById('result').textContent = passed ? 'Passed with ' + percent + '%' : 'Try again (' + percent + '%)';
    if (typeof app !== 'undefined') {
      app.processJSCall(JSON.stringify([quizId, passed ? 'true' : 'false', String(percent)]));
    }
  }
};
