// Stand-in for a mail service: parse-server emailAdapter that appends each mail as one JSON line to a file.
// File: $PARSE_MAIL_FILE, default <repo>/server/run/mail.jsonl.
// Line: {"time":"<ISO>","kind":"passwordReset|verification|mail","to":"...","subject":"...","link":"...","text":"..."}
'use strict';
const fs = require('fs');
const path = require('path');

module.exports = function mailAdapter(options) {
  const file = (options && options.file) || process.env.PARSE_MAIL_FILE ||
    path.resolve(__dirname, '../../server/run/mail.jsonl');

  function write(entry) {
    fs.mkdirSync(path.dirname(file), { recursive: true });
    fs.appendFileSync(file, JSON.stringify({ time: new Date().toISOString(), ...entry }) + '\n');
    return Promise.resolve();
  }

  function to(user) {
    return user.get('email') || user.get('username');
  }

  return {
    sendMail({ to, subject, text }) {
      return write({ kind: 'mail', to, subject, text });
    },
    sendPasswordResetEmail({ link, appName, user }) {
      return write({ kind: 'passwordReset', to: to(user), subject: 'Password Reset for ' + appName, link });
    },
    sendVerificationEmail({ link, appName, user }) {
      return write({ kind: 'verification', to: to(user), subject: 'Please verify your e-mail for ' + appName, link });
    },
  };
};
