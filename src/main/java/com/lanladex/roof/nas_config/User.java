package com.lanladex.roof.nas_config;

/**
 * Holds one user's record as plain fields (id, login, email, comment, admin, domain-user and
 * enabled flags, domain and lanladex_account), read and written through getters and setters that
 * store any value, null or empty strings included, without validation. UsersManagementInterfaceJNI
 * passes it to native code and gets it back.
 */
public class User
{
    private int id;
    private String login;
    private String email;
    private String comment;
    private boolean is_admin;
    private boolean is_domain_user;
    private boolean enabled;
    private String domain;
    private String lanladex_account;

    /**
     * Leaves id at 0, the three flags false and every string null until setters run.
     */
    public User()
    {

    }

    /**
     * Arguments are stored in the order given; a swap among the three adjacent booleans goes
     * undetected, e.g. passing true, false, true for them makes the user an admin, not a domain
     * user, and enabled.
     */
    public User(int id, String login, String email, String comment, boolean is_admin, boolean is_domain_user, boolean enabled, String domain, String lanladex_account)
    {
        this.id = id;
        this.login = login;
        this.email = email;
        this.comment = comment;
        this.is_admin = is_admin;
        this.is_domain_user = is_domain_user;
        this.enabled = enabled;
        this.domain = domain;
        this.lanladex_account = lanladex_account;
    }

    public String getComment()
    {
        return comment;
    }

    public String getDomain()
    {
        return domain;
    }

    public String getEmail()
    {
        return email;
    }

    /**
     * Boolean getters use the get prefix rather than is, so the enabled flag is read with
     * getEnabled.
     */
    public boolean getEnabled()
    {
        return enabled;
    }

    public int getId()
    {
        return id;
    }

    public boolean getIs_admin()
    {
        return is_admin;
    }

    public boolean getIs_domain_user()
    {
        return is_domain_user;
    }

    public String getLogin()
    {
        return login;
    }

    public String getLanladex_account()
    {
        return lanladex_account;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setIs_admin(boolean is_admin)
    {
        this.is_admin = is_admin;
    }

    public void setIs_domain_user(boolean is_domain_user)
    {
        this.is_domain_user = is_domain_user;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public void setLanladex_account(String lanladex_account)
    {
        this.lanladex_account = lanladex_account;
    }
};
