package com.gallatix.server.commons.security;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderJDOMFactory;
import org.jdom2.input.sax.XMLReaderSchemaFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.xml.sax.SAXException;

/**
 * A provider of authorization information that relies on a XML file backed. The structure of the XML file should follow
 * this schema: Authorization.xsd and provide this type of hierarchy of tags:
 * 
 * <pre>
 * {@code
 * <Authorization>
 *  <Target name='test'>
 *     <Operation name='operation1'>
 *       <GrantedAuthority name='ROLE1'/>
 *       <GrantedAuthority name='ROLE2'/>
 *     </Operation>
 *     <Operation name='operation2'>
 *       <GrantedAuthority name='ROLE1'/>
 *     </Operation>
 *  </Target>
 * </Authorization>
 * }
 * </pre>
 * 
 * In the content snipped above, the user will be granted the permission to perform operation1 if he has either ROLE1 or ROLE2 granted
 * authorities. Whereas the operation2 will be granted to any user with ROLE1.
 * 
 * 
 */
public final class DefaultAuthorizationProvider implements AuthorizationProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAuthorizationProvider.class);
    private static final String SCHEMA_NAME = "Authorization.xsd"; //$NON-NLS-1$
    private static final String EL_TARGET = "Target"; //$NON-NLS-1$
    private static final String EL_OPERATION = "Operation"; //$NON-NLS-1$
    private static final String EL_GRANTED = "GrantedAuthority"; //$NON-NLS-1$
    private static final String AT_NAME = "name"; //$NON-NLS-1$

    private Map<String, Map<String, List<GrantedAuthority>>> acl;

    /** Constructor not creating the ACL, every operation is then authorized. */
    public DefaultAuthorizationProvider() {
    }

    /**
     * Constructor.
     * 
     * @param xmlFileName the path to the XML file containing the security access control list. The path can start with "classpath:" in which case the
     *            resource is looked up with the system class loader.
     */
    public DefaultAuthorizationProvider(final String xmlFileName) {
        URL schemaUrl = getClass().getResource(SCHEMA_NAME);
        LOGGER.info("Use schema {}", schemaUrl);//$NON-NLS-1$
        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        InputStream inStream = null;
        try {

            // A "classpath:" path is resolved through the system class loader, not this class's
            // loader. For example, "classpath:acl.xml" looks up "acl.xml".
            if (xmlFileName.startsWith("classpath:")) { //$NON-NLS-1$
                String fileName = xmlFileName.substring("classpath:".length()); //$NON-NLS-1$
                URL url = ClassLoader.getSystemClassLoader().getResource(fileName);
                if (url == null) {
                    throw new FileNotFoundException(xmlFileName + " cannot be found"); //$NON-NLS-1$
                }
                inStream = url.openStream();
            } else {
                inStream = new FileInputStream(xmlFileName);
            }
            LOGGER.info("Read {}", xmlFileName); //$NON-NLS-1$
            // The schema is found next to this class, and the document is validated against it
            // while it is parsed.
            Schema schema = schemaFactory.newSchema(schemaUrl);
            XMLReaderJDOMFactory factory = new XMLReaderSchemaFactory(schema);
            SAXBuilder builder = new SAXBuilder(factory);
            // Refuse DOCTYPE declarations so no external entity is resolved.
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            Document document = builder.build(inStream);
            // The ACL is only assigned once parsing succeeds; any read or parse error makes the
            // constructor throw, so no half-built instance exists.
            acl = new HashMap<String, Map<String, List<GrantedAuthority>>>();
            // No need to verify inputs, XML is validated against schema
            Element root = document.getRootElement();
            LOGGER.debug("Got root {}", root.getName()); //$NON-NLS-1$
            List<Element> targets = root.getChildren(EL_TARGET, null);
            LOGGER.debug("Got {} {} elements", targets.size(), EL_TARGET); //$NON-NLS-1$
            for (Element el: targets) {
                String target = el.getAttributeValue(AT_NAME);
                LOGGER.debug("Add target {}", target); //$NON-NLS-1$
                Map<String, List<GrantedAuthority>> map = new ConcurrentHashMap<String, List<GrantedAuthority>>();
                // A repeated target name replaces the earlier entry, and the same holds for
                // repeated operation names within a target.
                acl.put(target, map);
                List<Element> operations = el.getChildren(EL_OPERATION, null);
                LOGGER.debug("Got {} {} elements for taget {}", operations.size(), EL_OPERATION, target); //$NON-NLS-1$
                for (Element op: operations) {
                    String operation = op.getAttributeValue(AT_NAME);
                    LOGGER.debug("Add operation {} to {}", operation, target); //$NON-NLS-1$
                    List<GrantedAuthority> auths = new ArrayList<GrantedAuthority>();
                    map.put(operation, auths);
                    List<Element> granted = op.getChildren(EL_GRANTED, null);
                    LOGGER.debug("Got {} {} in operation {}", granted.size(), EL_GRANTED, operation); //$NON-NLS-1$
                    for (Element auth: granted) {
                        SimpleGrantedAuthority grant = new SimpleGrantedAuthority(auth.getAttributeValue(AT_NAME));
                        auths.add(grant);
                        LOGGER.info("Add GrantedAuthority {} to target {} operation {}", grant, target, operation); //$NON-NLS-1$
                    }
                }
            }
        } catch (SAXException | IOException | JDOMException e) {
            LOGGER.error("Error reading {}", xmlFileName, e); //$NON-NLS-1$
            throw new RuntimeException("Error reading " + xmlFileName, e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    LOGGER.debug("Error closing stream", e); //$NON-NLS-1$
                }
            }
        }

    }

    @Override
    public boolean isAuthorized(Authentication authentication, String target, String operation) {

        if (acl == null) {
            return true;
        }

        Map<String, List<GrantedAuthority>> operations = acl.get(target);
        if (operations == null) {
            // "*" is the fallback target, used only when the named target is absent. A target that
            // exists but lacks the operation does not fall back to the "*" target.
            operations = acl.get("*"); //$NON-NLS-1$
            if (operations == null) {
                LOGGER.warn("No target {} has been defined, permission denied for {}", target, authentication.getName()); //$NON-NLS-1$
                return false;
            }
        }

        List<GrantedAuthority> granted = operations.get(operation);
        if (granted == null) {
            // Within the chosen target, "*" matches any operation that is not listed by name.
            granted = operations.get("*"); //$NON-NLS-1$
        }

        if (granted == null) {
            LOGGER.warn("No operation {} defined for target {}, permission denied for {}", operation, target, authentication.getName()); //$NON-NLS-1$
            return false;
        }

        // Copied so that retainAll does not modify the authentication's own authority collection.
        List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>(authentication.getAuthorities());
        LOGGER.debug("Granted: {}", authorities); //$NON-NLS-1$
        // A match depends on equals between the user's authorities and the SimpleGrantedAuthority
        // entries built from the XML. For example, user roles {ROLE1, ROLE3} against granted
        // {ROLE1, ROLE2} keep {ROLE1}, so access is granted.
        authorities.retainAll(granted);
        LOGGER.debug("Retained: {}", authorities); //$NON-NLS-1$
        if (authorities.isEmpty()) {
            LOGGER.warn("Permission denied for {} on target {} operation {}", authentication.getName(), target, operation); //$NON-NLS-1$
            return false;
        } else {
            LOGGER.debug("Permission granted for {} on target {} operation {}", authentication.getName(), target, operation); //$NON-NLS-1$
            return true;
        }
    }
}
