/*
 * Stand-in for the LDIF loader of the directory vendor's LDAP SDK, which no registry serves. It
 * replaces each %NAME% in the file with its value, parses the result with UnboundID's LDIFReader
 * and applies each record (plain entries are adds; changetype add, modify, delete) through the
 * given DirContext.
 */
package oracle.ldap.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapName;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldif.LDIFAddChangeRecord;
import com.unboundid.ldif.LDIFChangeRecord;
import com.unboundid.ldif.LDIFDeleteChangeRecord;
import com.unboundid.ldif.LDIFException;
import com.unboundid.ldif.LDIFModifyChangeRecord;
import com.unboundid.ldif.LDIFReader;

public class LDIFLoader {

    private final DirContext ctx;
    private final String fileName;
    private final Vector substitutions;

    /**
     * @param substitutions placeholder names and their values: name, value, name, value ...
     */
    public LDIFLoader(DirContext ctx, String fileName, Vector substitutions) {
        this.ctx = ctx;
        this.fileName = fileName;
        this.substitutions = substitutions;
    }

    /**
     * Applies every record of the file. A directory error is reported on out and skipped when
     * ignoreError is set, and thrown otherwise; an unreadable file is always thrown.
     */
    public void load(boolean ignoreError, PrintStream out) throws UtilException {
        try (LDIFReader reader = new LDIFReader(new BufferedReader(new StringReader(substitute())))) {
            LDIFChangeRecord record;
            while ((record = reader.readChangeRecord(true)) != null) {
                try {
                    apply(record);
                    out.println(record.getChangeType() + " " + record.getDN());
                } catch (NamingException e) {
                    if (!ignoreError) {
                        throw new UtilException(fileName + ": " + record.getDN() + ": " + e.getMessage(), e);
                    }
                    out.println(record.getChangeType() + " " + record.getDN() + " skipped: " + e.getMessage());
                }
            }
        } catch (IOException | LDIFException e) {
            throw new UtilException(fileName + ": " + e.getMessage(), e);
        }
    }

    private String substitute() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
        for (int i = 0; i + 1 < substitutions.size(); i += 2) {
            Object value = substitutions.get(i + 1);
            if (value != null) {
                text = text.replace("%" + substitutions.get(i) + "%", value.toString());
            }
        }
        return text;
    }

    private void apply(LDIFChangeRecord record) throws NamingException {
        LdapName dn = new LdapName(record.getDN());
        if (record instanceof LDIFAddChangeRecord) {
            BasicAttributes attributes = new BasicAttributes(true);
            for (Attribute a : ((LDIFAddChangeRecord) record).getAttributes()) {
                attributes.put(toJndi(a));
            }
            ctx.createSubcontext(dn, attributes).close();
        } else if (record instanceof LDIFModifyChangeRecord) {
            Modification[] mods = ((LDIFModifyChangeRecord) record).getModifications();
            ModificationItem[] items = new ModificationItem[mods.length];
            for (int i = 0; i < mods.length; i++) {
                items[i] = new ModificationItem(toJndi(mods[i].getModificationType()), toJndi(mods[i].getAttribute()));
            }
            ctx.modifyAttributes(dn, items);
        } else if (record instanceof LDIFDeleteChangeRecord) {
            ctx.destroySubcontext(dn);
        } else {
            throw new NamingException("changetype " + record.getChangeType() + " is not supported");
        }
    }

    private static BasicAttribute toJndi(Attribute attribute) {
        BasicAttribute jndi = new BasicAttribute(attribute.getName());
        for (String value : attribute.getValues()) {
            jndi.add(value);
        }
        return jndi;
    }

    private static int toJndi(ModificationType type) throws NamingException {
        if (type == ModificationType.ADD) {
            return DirContext.ADD_ATTRIBUTE;
        } else if (type == ModificationType.DELETE) {
            return DirContext.REMOVE_ATTRIBUTE;
        } else if (type == ModificationType.REPLACE) {
            return DirContext.REPLACE_ATTRIBUTE;
        }
        throw new NamingException("modification " + type + " is not supported");
    }
}
