/*
 * Collects connection settings, login credentials, the key material and a listener through chained
 * setters, then checks them in build() and passes them all to a new AppClientImpl. Domain name,
 * port and the two timeouts start with defaults and may be left unset. The other six values have
 * no default, and build() refuses to run while any of them is null. Every setter returns this, so
 * calls can be chained in any order before build().
 */
package ru.teltanex.cphone.appclient.impl;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;

import ru.teltanex.cphone.appclient.AppClient;
import ru.teltanex.cphone.appclient.AppClientListener;

public class AppClientBuilder {

    /**
     * No default, so withUserGroup must be called before build().
     */
    private String userGroup;
    private String domainName = "messenger.example";
    /**
     * Both timeouts default to 1000 and are passed to AppClientImpl unchanged. No range check is
     * made, so zero or negative values reach the client as given.
     */
    private int connectTimeout = 1000;
    private int soTimeout = 1000;
    private int port = 5555;

    private String userName;
    private String password;

    private PrivateKey privateKey;
    /**
     * The map is stored by reference as passed, so later changes the caller makes to it are seen
     * by the built client.
     */
    private Map<String, PublicKey> publicKeys;

    private AppClientListener appClientListener;

    public AppClientBuilder() {
    }

    public AppClientBuilder withDomainName(String domainName) {
        this.domainName = domainName;
        return this;
    }

    public AppClientBuilder withPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public AppClientBuilder withPublicKeys(Map<String, PublicKey> publicKeys) {
        this.publicKeys = publicKeys;
        return this;
    }

    public AppClientBuilder withPort(int port) {
        this.port = port;
        return this;
    }

    public AppClientBuilder withConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public AppClientBuilder withSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
        return this;
    }

    public AppClientBuilder withUserGroup(String userGroup) {
        this.userGroup = userGroup;
        return this;
    }

    public AppClientBuilder withUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public AppClientBuilder withPassword(String password) {
        this.password = password;
        return this;
    }

    public AppClientBuilder withAppClientListener(AppClientListener appClientListener) {
        this.appClientListener = appClientListener;
        return this;
    }

    /**
     * There are getters for every setting except the two keys, so the key material cannot be read
     * back from the builder.
     */
    public String getDomainName() {
        return domainName;
    }

    public int getPort() {
        return port;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public AppClientListener getAppClientListener() {
        return appClientListener;
    }

    /**
     * Checks run in a fixed order (userGroup, privateKey, publicKeys, userName, password,
     * listener), and the first null throws, so the message names only that field. domainName, port
     * and the timeouts are not checked, so withDomainName(null) still builds. Each call creates a
     * new client from the current field values.
     */
    public AppClient build() {
        if (userGroup == null)
            throw new IllegalArgumentException("userGroup cannot be null");
        if (privateKey == null)
            throw new IllegalArgumentException("privateKey cannot be null");
        if (publicKeys == null)
            throw new IllegalArgumentException("publicKeys cannot be null");
        if (userName == null)
            throw new IllegalArgumentException("userName cannot be null");
        if (password == null)
            throw new IllegalArgumentException("password cannot be null");
        if (appClientListener == null)
            throw new IllegalArgumentException("appClientListener cannot be null");
        return new AppClientImpl(
                privateKey, publicKeys, domainName, connectTimeout, soTimeout,
                port, userGroup, userName, password, appClientListener);
    }

}
