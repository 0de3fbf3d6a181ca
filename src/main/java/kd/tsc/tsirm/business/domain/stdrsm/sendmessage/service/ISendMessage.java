/*
 * The message-sending page's callback, kept Base64-serialized in its page cache under
 * "isendmessage": when the candidate detail page changes the recipients, updateVariable lets the
 * sending page refresh the variables that depend on them.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.io.Serializable;

import kd.bos.form.IFormView;

public interface ISendMessage extends Serializable {

    void updateVariable(IFormView view);
}
