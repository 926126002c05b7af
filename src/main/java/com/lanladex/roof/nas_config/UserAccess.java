package com.lanladex.roof.nas_config;

/**
 * Pairs an Access value with the user it applies to, named both by numeric id and by login; the
 * two are stored independently and nothing keeps them consistent.
 */
public class UserAccess
{
    private Access access;
    private int user_id;
    private String user_login;

    /**
     * Leaves access and user_login null and user_id 0.
     */
    public UserAccess()
    {

    }

    public UserAccess(Access access, int user_id, String user_login)
    {
        this.access = access;
        this.user_id = user_id;
        this.user_login = user_login;
    }

    public Access getAccess()
    {
        return access;
    }

    public int getUser_id()
    {
        return user_id;
    }

    public String getUser_login()
    {
        return user_login;
    }

    public void setAccess(Access access)
    {
        this.access = access;
    }

    public void setUser_id(int user_id)
    {
        this.user_id = user_id;
    }

    public void setUser_login(String user_login)
    {
        this.user_login = user_login;
    }
};
