/*
 * Stand-in for the connection helper of the directory vendor's LDAP SDK, which no registry serves:
 * a JNDI context bound with a simple bind, over ldap:// or ldaps://.
 */
package oracle.ldap.util.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public final class ConnectionUtil {

    private ConnectionUtil() {
    }

    public static DirContext getDefaultDirCtx(String host, String port, String bindDN, String password)
        throws NamingException {
        return getDirCtx("ldap://" + host + ":" + port, bindDN, password);
    }

    public static DirContext getSSLDirCtx(String host, String port, String bindDN, String password)
        throws NamingException {
        return getDirCtx("ldaps://" + host + ":" + port, bindDN, password);
    }

    private static DirContext getDirCtx(String url, String bindDN, String password)
        throws NamingException {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, bindDN);
        env.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialDirContext(env);
    }
}
