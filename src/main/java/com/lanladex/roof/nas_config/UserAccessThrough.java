package com.lanladex.roof.nas_config;

/**
 * Groups an Access value, the User it applies to and a Through value into one record with plain
 * getters and setters.
 */
public class UserAccessThrough
{
    private Access access;
    private User user;
    private Through through;

    public UserAccessThrough()
    {

    }

    public UserAccessThrough(Access access, User user, Through through)
    {
        this.access = access;
        // Stores the User reference itself, so later changes to that object show through getUser.
        this.user = user;
        this.through = through;
    }

    public Access getAccess()
    {
        return access;
    }

    public Through getThrough()
    {
        return through;
    }

    public User getUser()
    {
        return user;
    }

    public void setAccess(Access access)
    {
        this.access = access;
    }

    public void setThrough(Through through)
    {
        this.through = through;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

};
