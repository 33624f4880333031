/*
 * Serializable user record with value semantics: equals and hashCode both use all six fields. This
 * lets records work as keys in hash sets and maps, and two separately built copies of one user
 * compare equal. The fields are mutable, so changing one after a record is placed in a hash
 * collection changes its hash and leaves it unreachable there.
 */
package ru.teltanex.cphone.appclient.messages.dto.json;

import java.io.Serializable;

/**
 * JSON record of a user: login, names, phone, e-mail and the base64 RSA public key. Two records
 * are equal when all their fields are.
 */
public class UserDto implements JsonDto, Serializable {
    private static final long serialVersionUID = 1L;

    private String userName;
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String publicKey;

    public UserDto() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a plain UserDto, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        UserDto other = (UserDto) o;
        // Objects.equals treats two nulls as equal, so two records that both lack, say, a phone
        // still match.
        return java.util.Objects.equals(userName, other.userName)
                && java.util.Objects.equals(firstName, other.firstName)
                && java.util.Objects.equals(lastName, other.lastName)
                && java.util.Objects.equals(phone, other.phone)
                && java.util.Objects.equals(email, other.email)
                && java.util.Objects.equals(publicKey, other.publicKey);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal records always produce the same hash.
        return java.util.Objects.hash(userName, firstName, lastName, phone, email, publicKey);
    }
}
