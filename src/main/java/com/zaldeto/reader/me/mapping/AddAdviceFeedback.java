/*
 * Feedback record with its id, the user id, the feedback text and a contact string; toString
 * prints every field for logging.
 */
package com.zaldeto.reader.me.mapping;

public class AddAdviceFeedback {
    public long id;
    public long userId;
    public String content;
    public String contact;

    @Override
    public String toString() {
        return "AddAdviceFeedback{" +
                "id=" + id +
                ", userId=" + userId +
                ", content='" + content + '\'' +
                ", contact='" + contact + '\'' +
                '}';
    }
}
