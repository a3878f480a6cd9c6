package oracle.iam.platform.utils.ldapconfig.util;

import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import oracle.ldap.util.jndi.ConnectionUtil;

/**
 * LDAP helpers of the configuration tool.
 */
public final class LDAPUtil {

    private LDAPUtil() {
    }

    /**
     * Binds to the directory, over SSL when isSSL is "true".
     */
    public static DirContext getDirContext(String host, String port, String bindDN, String bindPwd, String isSSL)
        throws NamingException {
        // Any other value, null included, gives a plain connection.
        if ("true".equalsIgnoreCase(isSSL)) {
            return ConnectionUtil.getSSLDirCtx(host, port, bindDN, bindPwd);
        }
        return ConnectionUtil.getDefaultDirCtx(host, port, bindDN, bindPwd);
    }

    /**
     * True when the entry dn exists and matches filter.
     */
    public static boolean isDNExists(DirContext ctx, String dn, String filter)
        throws NamingException {
        SearchControls controls = new SearchControls();
        // OBJECT_SCOPE tests only the entry dn itself against filter, not its children.
        controls.setSearchScope(SearchControls.OBJECT_SCOPE);
        try {
            // A malformed dn throws InvalidNameException.
            NamingEnumeration<SearchResult> results = ctx.search(new LdapName(dn), filter, controls);
            return results.hasMore();
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * First RDN of a DN: "cn=jdoe,cn=Users,dc=example,dc=com" gives "cn=jdoe".
     */
    public static String getRDN(String dn)
        throws InvalidNameException {
        return firstRdn(dn).toString();
    }

    /**
     * Value of the first RDN: "cn=jdoe,cn=Users,dc=example,dc=com" gives "jdoe".
     */
    public static String getRDNValue(String dn)
        throws InvalidNameException {
        return firstRdn(dn).getValue().toString();
    }

    private static Rdn firstRdn(String dn)
        throws InvalidNameException {
        LdapName name = new LdapName(dn);
        // LdapName stores RDNs right to left, so the leftmost is at size() - 1. For
        // "cn=jdoe,cn=Users,dc=example,dc=com" the size is 4 and index 3 is cn=jdoe. An empty dn
        // has size 0, so getRdn(-1) throws.
        return name.getRdn(name.size() - 1);
    }

    /**
     * The entry under searchBase, at any depth, whose loginAttr is userLogin; null when there is none.
     */
    public static SearchResult searchUserByUserLogin(DirContext ctx, String loginAttr, String userLogin,
                                                     String searchBase)
        throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // userLogin is passed as filter argument {0} and escaped by JNDI; loginAttr goes into the
        // filter as given.
        NamingEnumeration<SearchResult> results =
            ctx.search(new LdapName(searchBase), "(" + loginAttr + "={0})", new Object[] { userLogin }, controls);
        // Only the first match is returned; any further matches are ignored.
        return results.hasMore() ? results.next() : null;
    }

    /**
     * Replaces the password attribute of the entry dn.
     */
    public static void updatePassword(DirContext ctx, String dn, String passwdAttr, String passwdValue)
        throws NamingException {
        // REPLACE_ATTRIBUTE leaves one value and creates the attribute if absent. true makes
        // attribute IDs match case-insensitively.
        ctx.modifyAttributes(new LdapName(dn), DirContext.REPLACE_ATTRIBUTE,
            new BasicAttributes(passwdAttr, passwdValue, true));
    }
}
