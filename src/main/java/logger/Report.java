/*
 * Report, ChatLog and ChatLogItem are nested beans with getters and setters that together describe
 * one complaint. The sender's id and comment sit at the top, and a ChatLog wraps an array of
 * exchanges. Each ChatLogItem refers to its own Config, so the settings can be recorded per
 * exchange rather than once for the whole log.
 */
package logger;

/**
 * A complaint about the dialog: who sends it, the comment and the last exchanges
 */
public class Report {
    /**
     * The tests fill this with the configured user name and expect it in the log message as
     * sourceid.
     */
    private String userId;
    private String comment;
    private ChatLog chatLog;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ChatLog getChatLog() {
        return chatLog;
    }

    public void setChatLog(ChatLog chatLog) {
        this.chatLog = chatLog;
    }

    public static class ChatLog {
        /**
         * Null until set. The tests expect a complaint made after four exchanges to hold the
         * second to the fourth.
         */
        private ChatLogItem[] items;

        public ChatLogItem[] getItems() {
            return items;
        }

        public void setItems(ChatLogItem[] items) {
            this.items = items;
        }

        /**
         * One exchange: the config it was made with, the question, the raw response and the answer shown
         */
        public static class ChatLogItem {
            /**
             * A separate reference per item, so items in one log may carry different settings.
             */
            private Config config;
            private String question;
            private String response;
            private String answer;

            public Config getConfig() {
                return config;
            }

            public void setConfig(Config config) {
                this.config = config;
            }

            public String getQuestion() {
                return question;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public String getResponse() {
                return response;
            }

            public void setResponse(String response) {
                this.response = response;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }
        }
    }
}
