/*
 * Serves a browser view of the JMX MBean server in three levels: the sorted domains at /jmx, the
 * sorted object names of one domain at /jmx/{domid}, and the attributes of one MBean at
 * /jmx/{domid}/{mbid}. Visiting /jmx scans the server and stores an MbsModel index in the HTTP
 * session. The deeper pages turn the numeric path ids back into names by list position in that
 * index, and rebuild the domain list when the session has none. Attribute values become HTML
 * strings, with arrays, CompositeData and TabularData walked recursively and indented. Lookup
 * failures become translated messages on the domain list; failed attribute reads are logged and
 * skipped.
 */
package com.gallatix.server.commons.spring.mvc;

import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.i18n.Translator;
import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.server.commons.i18n.ServerI18n;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularType;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * A controller that shows the list of JMX Mbeans and their attributes at runtime.
 */
@Controller
public class JConsoleController {

    /**
     * Two non-breaking spaces are added to the prefix at each nesting level when rendering arrays,
     * composite and tabular values, so depth shows as indentation in the HTML.
     */
    private static final String DNBSP = "&nbsp;&nbsp;";
    private static final String BR = "<br>";
    private static final String DOMAIN = "domain";
    private static final String MBEAN = "mbean";
    private static final String DOMAINS = "domains";
    private static final String DOMAIN_BEANS = "domainBeans";
    private static final Logger LOGGER = LoggerFactory.getLogger(JConsoleController.class);

    /**
     * Shared and unmodifiable, so it is passed only where no error is added; an add on it would
     * throw UnsupportedOperationException.
     */
    public static final List<String> EMPTY_STR_LIST = Collections.unmodifiableList(new ArrayList<String>());

    /**
     * The position of each name is the case number in handlePrimitiveArrays, so the order here and
     * the switch there must change together.
     */
    private static final List<String> PRIMITIVES = Collections.unmodifiableList(
            Arrays.asList("byte", "short", "int", "long", "float", "double", "char", "boolean"));

    /**
     * Maps the Class.getName form of each primitive array type to a readable name for getType;
     * after static setup it is only read.
     */
    private static Map<String, String> primitiveArrays = new ConcurrentHashMap<String, String>();
    static {
        primitiveArrays.put("[C", "char[]");
        primitiveArrays.put("[B", "byte[]");
        primitiveArrays.put("[S", "short[]");
        primitiveArrays.put("[I", "int[]");
        primitiveArrays.put("[J", "long[]");
        primitiveArrays.put("[Z", "boolean[]");
        primitiveArrays.put("[F", "float[]");
        primitiveArrays.put("[D", "double[]");
    }

    /**
     * Obtained once per controller instance; all queries and attribute reads go to this server.
     */
    private final MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();

    @RequestMapping(value = "/jmx", method = RequestMethod.GET)
    public ModelAndView prepareConsole(HttpSession session) {
        // Always rebuilds the session index from the live server, so the ids used by the deeper
        // pages refer to this latest snapshot.
        return createDomainModel(session, EMPTY_STR_LIST);
    }

    @RequestMapping(value = "/jmx/{domid}", method = RequestMethod.GET)
    public ModelAndView showDomainMBeans(@PathVariable int domid, HttpSession session, Locale locale) {
        // A fresh mutable list is needed because createDomainBeansModel adds error messages to it.
        return createDomainBeansModel(domid, session, new ArrayList<String>(), locale);
    }

    @RequestMapping(value = "/jmx/{domid}/{mbid}", method = RequestMethod.GET)
    public ModelAndView showMBean(@PathVariable int domid, @PathVariable int mbid, HttpSession session, Locale locale) {
        // The index is written only by createDomainModel; without it, as in a new or expired
        // session, the ids cannot be resolved, so the domain list is rebuilt instead.
        MbsModel model = (MbsModel) session.getAttribute(DOMAINS);
        if (model == null) {
            return prepareConsole(session);
        }
        // An id outside the stored lists gives a null name, reported on the domain list.
        String domain = model.getDomain(domid);
        String name = model.getObjectName(domid, mbid);
        if (name == null) {
            String msg = getTranslator(locale).translate(ServerI18n.ERR_MBEAN_NOTFOUND, mbid, domain);
            LOGGER.warn(msg);
            List<String> errors = new ArrayList<String>();
            errors.add(msg);
            return createDomainModel(session, errors);
        }
        ObjectName oname = null;
        try {
            oname = new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            String msg = getTranslator(locale).translate(ServerI18n.ERR_MBEAN_BADNAME, name, domain, e.getMessage());
            LOGGER.error(msg, e);
            List<String> errors = new ArrayList<String>();
            errors.add(msg);
            return createDomainModel(session, errors);
        }
        MBeanInfo info;
        try {
            // The bean may have been unregistered since the index was built;
            // InstanceNotFoundException then sends the user back to the domain list with a
            // message.
            info = mbs.getMBeanInfo(oname);
        } catch (IntrospectionException | InstanceNotFoundException | ReflectionException e) {
            String msg = getTranslator(locale).translate(ServerI18n.ERR_MBEAN_INFO, name, domain, e.getMessage());
            LOGGER.error(msg, e);
            List<String> errors = new ArrayList<String>();
            errors.add(msg);
            return createDomainModel(session, errors);
        }
        List<AttributeModel> attributes = new ArrayList<AttributeModel>();
        // Each attribute is read separately, so one failing read drops only that attribute; a null
        // from createAttribute means a self-referencing ObjectName and is left out.
        for (MBeanAttributeInfo attribute : info.getAttributes()) {
            try {
                AttributeModel attr = createAttribute(oname, attribute, session);
                if (attr != null) {
                    attributes.add(attr);
                }
            } catch (MBeanException | InstanceNotFoundException | AttributeNotFoundException | ReflectionException e) {
                // Must ignore in order to proceed
                LOGGER.warn("Failed to get attribute {} for bean {}", attribute.getName(), oname, e);
            }
        }
        LOGGER.debug("Attributes: {}", attributes);
        // Sorting relies on AttributeModel being Comparable and runs after all reads, so the view
        // order does not depend on the order getAttributes returns.
        Collections.sort(attributes);
        MBeanModel mbean = new MBeanModel(name, info.getClassName(), info.getDescription(), attributes);
        ModelAndView mav = new ModelAndView();
        mav.addObject(MBEAN, mbean);
        // The domain id goes with its name so the view can link back to /jmx/{domid}.
        mav.addObject(DOMAIN, new CurrentElement(domain, domid));
        mav.setViewName("/jmx/mbean");
        return mav;
    }

    private ModelAndView createDomainModel(HttpSession session, List<String> errors) {
        ModelAndView mav = new ModelAndView();
        // Domains are sorted so each list index used as {domid} is fixed for a given set of
        // domains; Arrays.asList gives a fixed-size list that can still be sorted in place.
        List<String> domains = Arrays.asList(mbs.getDomains());
        Collections.sort(domains);
        Map<String, List<String>> mbeansMap = new ConcurrentHashMap<String, List<String>>();
        for (String domain : domains) {
            List<String> domainBeans = new ArrayList<String>();
            Set<ObjectName> beans = new HashSet<ObjectName>();
            // If the pattern domain:* cannot be parsed, beans stays the empty set and the domain
            // is still listed with no beans.
            try {
                beans = mbs.queryNames(new ObjectName(domain + ":*"), null);
            } catch (MalformedObjectNameException e) {
                LOGGER.error("Unexpected invalid object name", e);
            }
            for (ObjectName oname : beans) {
                domainBeans.add(oname.toString());
            }
            // A bean's position in this sorted list is its {mbid} in /jmx/{domid}/{mbid}.
            Collections.sort(domainBeans);
            mbeansMap.put(domain, domainBeans);
        }
        MbsModel model = new MbsModel(domains, mbeansMap);
        // Replaces any earlier index in the session, so ids in pages rendered before this call may
        // now point to other beans.
        session.setAttribute(DOMAINS, model);
        LOGGER.debug("JMX domains: {}", domains);
        mav.addObject(DOMAINS, domains);
        mav.addObject("errors", errors);
        mav.setViewName("/jmx/domains");
        return mav;
    }

    private ModelAndView createDomainBeansModel(int domid, HttpSession session, List<String> errors, Locale locale) {
        MbsModel model = (MbsModel) session.getAttribute(DOMAINS);
        if (model == null) {
            return prepareConsole(session);
        }
        // getDomain returns null for a negative or too-large id, for example domid 5 with three
        // domains.
        String domain = model.getDomain(domid);
        if (domain == null) {
            String msg = getTranslator(locale).translate(ServerI18n.ERR_DOMAIN_NOTFOUND, domid);
            errors.add(msg);
            return createDomainModel(session, errors);
        }
        // Null here means the domain name has no entry in the bean map.
        List<String> domainBeans = model.getMbeansFor(domid);
        if (domainBeans == null) {
            String msg = getTranslator(locale).translate(ServerI18n.ERR_MBEANS_NOTFOUND, domain);
            errors.add(msg);
            return createDomainModel(session, errors);
        }
        ModelAndView mav = new ModelAndView();
        CurrentElement currentDomain = new CurrentElement(domain, domid);
        mav.addObject(DOMAIN, currentDomain);
        mav.addObject(DOMAIN_BEANS, domainBeans);
        mav.addObject("errors", errors);
        mav.setViewName("/jmx/domainBeans");
        return mav;
    }

    /**
     * The checks run in order: read failure, null, ObjectName, array, CompositeData, TabularData,
     * then toString; null comes first because later checks call methods on the value. The type
     * shown is getType of the declared type, not the runtime class.
     */
    private AttributeModel createAttribute(ObjectName oname, MBeanAttributeInfo attribute, HttpSession session) throws InstanceNotFoundException,
            AttributeNotFoundException, ReflectionException, MBeanException {
        Object o = null;
        String type = getType(attribute.getType());
        try {
            o = mbs.getAttribute(oname, attribute.getName());
        } catch (RuntimeMBeanException | RuntimeOperationsException e) {
            // We know we have a problem with this attribute; we can return early
            return new AttributeModel(attribute.getName(), attribute.getDescription(), type, e.getCause().getMessage());
        }
        // A null value is shown as the text null rather than dropped.
        if (o == null) {
            return new AttributeModel(attribute.getName(), attribute.getDescription(), type, "null");
        }
        // Decided by the declared type name, not the value's class; handleObjectName casts the
        // value to ObjectName.
        if (ObjectName.class.getName().equals(attribute.getType())) {
            return handleObjectName(oname, attribute, session, o);
        }
        // Arrays are checked before CompositeData and TabularData; rendering of nested values
        // starts from an empty prefix.
        if (o.getClass().isArray()) {
            StringBuilder sb = new StringBuilder();
            getArrayString(o, "", sb);
            return new AttributeModel(attribute.getName(), attribute.getDescription(), type, sb.toString());
        }
        if (o instanceof CompositeData) {
            StringBuilder sb = new StringBuilder();
            getCompositeDataString((CompositeData) o, "", sb);
            return new AttributeModel(attribute.getName(), attribute.getDescription(), type, sb.toString());
        }
        if (o instanceof TabularData) {
            StringBuilder sb = new StringBuilder();
            getTabularDataString((TabularData) o, "", sb);
            return new AttributeModel(attribute.getName(), attribute.getDescription(), type, sb.toString());
        }
        return new AttributeModel(attribute.getName(), attribute.getDescription(), type, o.toString());
    }

    private String getType(String type) {
        if (primitiveArrays.containsKey(type)) {
            return primitiveArrays.get(type);
        }
        int pos = type.lastIndexOf('.');
        if (type.startsWith("[L")) {
            // this is an object[]
            return StringUtils.strip(type.substring(pos + 1), ";") + "[]";
        }
        return type.substring(pos + 1);
    }

    /**
     * Appends the prefix, then Arrays.toString of the array; an int[] holding 1 and 2 gives the
     * prefix followed by [1, 2]. The cast is chosen by the component type's position in
     * PRIMITIVES.
     */
    private void handlePrimitiveArrays(Object o, String prefix, StringBuilder sb) throws RuntimeException {
        int index = PRIMITIVES.indexOf(o.getClass().getComponentType().getName());
        sb.append(prefix);
        switch (index) {
            case 0:
                // byte
                sb.append(Arrays.toString((byte[]) o));
                break;
            case 1:
                // short
                sb.append(Arrays.toString((short[]) o));
                break;
            case 2:
                // int
                sb.append(Arrays.toString((int[]) o));
                break;
            case 3:
                // long
                sb.append(Arrays.toString((long[]) o));
                break;
            case 4:
                // float
                sb.append(Arrays.toString((float[]) o));
                break;
            case 5:
                // double
                sb.append(Arrays.toString((double[]) o));
                break;
            case 6:
                // char
                sb.append(Arrays.toString((char[]) o));
                break;
            case 7:
                // boolean
                sb.append(Arrays.toString((boolean[]) o));
                break;
            default:
                // Reached only for a component name not in PRIMITIVES; the only caller,
                // getArrayString, calls this only when the component type is primitive.
                throw new RuntimeException("Unknown primitive type " + o.getClass().getComponentType());
        }
    }

    /**
     * Builds a link attribute for an ObjectName value that points at the target bean's page, or
     * returns null when the value names the bean being shown.
     */
    private AttributeModel handleObjectName(ObjectName oname, MBeanAttributeInfo attribute, HttpSession session, Object o) {
        /*
         * Check if the objectname is for the bean being refreshed. If so, ignore it as displaying an attribute that is
         * a self-reference is not interesting.
         */
        if (oname.toString().equals(o.toString())) {
            return null;
        }

        // Needs the session index to turn the target name into ids; this RuntimeException is not
        // among the exceptions caught by showMBean's attribute loop.
        MbsModel mbeans = (MbsModel) session.getAttribute(DOMAINS);
        if (mbeans == null) {
            throw new RuntimeException("Lost the mbean information from the session");
        }

        ObjectName objName = (ObjectName) o;
        AttributeModel model = new AttributeModel(attribute.getName(), attribute.getDescription(), getType(attribute.getType()), objName.toString());

        int domIdx = mbeans.getDomains().indexOf(objName.getDomain());
        // Looks the target's domain up in the session index; a bean or domain registered after the
        // index was built gives -1 in the link.
        List<String> domainBeans = mbeans.getDomainBeans().get(objName.getDomain());
        int beanIdx = domainBeans == null ? -1 : domainBeans.indexOf(objName.toString());

        model.setLink(true);
        StringBuilder sb = new StringBuilder("/jmx/");
        // Example: a target in the second domain at bean position 4 gives /jmx/1/4.
        sb.append(domIdx).append('/').append(beanIdx);
        model.setLinkUri(sb.toString());
        return model;
    }

    /**
     * Writes each key of the composite type as "key : value". Array, composite and tabular values
     * start on a new line with one more indent level. Key order is the iteration order of the
     * CompositeType key set.
     */
    private void getCompositeDataString(CompositeData cd, String prefix, StringBuilder sb) {
        CompositeType type = cd.getCompositeType();
        Set<String> keys = type.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            sb.append(prefix).append(key).append(" : ");
            Object obj = cd.get(key);
            if (obj != null && obj.getClass().isArray()) {
                sb.append(BR);
                getArrayString(obj, prefix + DNBSP, sb);
            } else if (obj instanceof CompositeData) {
                sb.append(BR);
                getCompositeDataString((CompositeData) obj, prefix + DNBSP, sb);
            } else if (obj instanceof TabularData) {
                sb.append(BR);
                getTabularDataString((TabularData) obj, prefix + DNBSP, sb);
            } else {
                sb.append(obj);
            }
            // The break goes only between entries, so the caller decides what follows the last
            // one.
            if (iterator.hasNext()) {
                sb.append(BR);
            }
        }
    }

    /**
     * Renders each row on its own line. With exactly two columns, each item except the last in a
     * row is bold and followed by "= ", so a row with values a and 1 gives <b>a</b>= 1; otherwise
     * items are joined with ", ".
     */
    private void getTabularDataString(TabularData td, String prefix, StringBuilder sb) {
        TabularType type = td.getTabularType();
        int cols = type.getRowType().keySet().size();
        boolean simple = (cols == 2);
        // If displaying just two columns use = as separator and bold the keys
        // otherwise it is enough to use commas between values
        String sep = simple ? "= " : ", ";

        // Each value of a TabularData is a CompositeData row, hence the cast below.
        Collection<?> rows = td.values();
        Iterator<?> rowIter = rows.iterator();
        while (rowIter.hasNext()) {
            CompositeData row = (CompositeData) rowIter.next();
            Collection<Object> list = (Collection<Object>) row.values();
            Iterator<Object> iterator = list.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                // hasNext is checked after the item is taken, so it tells whether this item is the
                // row's last; the bold tag covers every item but that one.
                if (iterator.hasNext() && simple) {
                    sb.append("<b>");
                }
                if (item != null && item.getClass().isArray()) {
                    sb.append(BR);
                    getArrayString(item, prefix + DNBSP, sb);
                } else if (item instanceof CompositeData) {
                    sb.append(BR);
                    getCompositeDataString((CompositeData) item, prefix + DNBSP, sb);
                } else if (item instanceof TabularData) {
                    sb.append(BR);
                    getTabularDataString((TabularData) item, prefix + DNBSP, sb);
                } else {
                    sb.append(item);
                }
                if (iterator.hasNext() && simple) {
                    sb.append("</b>");
                }
                if (iterator.hasNext()) {
                    sb.append(sep);
                }
            }
            if (rowIter.hasNext()) {
                sb.append(BR);
            }
        }
    }

    /**
     * Primitive arrays are written on one line by handlePrimitiveArrays with one more indent
     * level; object arrays put each element on its own line, so a String array holding x and y
     * gives x<br>y. Plain elements are appended without the prefix, which is only passed on to
     * nested arrays, composites and tables.
     */
    private void getArrayString(Object o, String prefix, StringBuilder sb) {
        if (o.getClass().getComponentType().isPrimitive()) {
            handlePrimitiveArrays(o, prefix + DNBSP, sb);
            return;
        }
        List<Object> items = Arrays.asList((Object[]) o);
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item != null && item.getClass().isArray()) {
                getArrayString(item, prefix + DNBSP, sb);
            } else if (item instanceof CompositeData) {
                getCompositeDataString((CompositeData) item, prefix + DNBSP, sb);
            } else if (item instanceof TabularData) {
                getTabularDataString((TabularData) item, prefix + DNBSP, sb);
            } else {
                sb.append(item);
            }
            if (iterator.hasNext()) {
                sb.append(BR);
            }
        }
    }

    /**
     * Every error message in this controller is translated through this bundle in the request's
     * locale.
     */
    private Translator getTranslator(Locale locale) {
        return I18nTextFactory.getTranslator("com.gallatix.server.Messages", locale);
    }

}
