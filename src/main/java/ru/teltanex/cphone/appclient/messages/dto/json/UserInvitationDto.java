/*
 * Plain bean with no logic: every field starts null and changes only through its setter. The
 * expiry is a boxed Long, so a missing value stays null rather than reading as 0. Nothing here
 * gives it a unit or compares it with the current time; callers must do that.
 */
package ru.teltanex.cphone.appclient.messages.dto.json;

/**
 * JSON answer to an invitation request: the invitee's names and prepared login, when the
 * invitation expires, its code and the password of the invitee's private key.
 */
public class UserInvitationDto implements JsonDto {
    private String firstName;
    private String lastName;
    private String fullUserId;
    private Long expireDate;
    private String invitationCode;
    private String privateKeyPassword;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullUserId() {
        return fullUserId;
    }

    public void setFullUserId(String fullUserId) {
        this.fullUserId = fullUserId;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }
}
