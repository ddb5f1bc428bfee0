<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title><spring:message code="MBean Info" /></title></head>
<body>
	<jsp:include page="../include/header.jsp" />
	<a href="${pageContext.request.contextPath}/jmx"><spring:message code="Domains..." /></a> &gt;
	<a href="${pageContext.request.contextPath}/jmx/${domain.index}"><spring:message code="MBeans..." /></a>
	<h2><c:out value="${mbean.name}" /></h2>
	<p><spring:message code="MBean Class: {0}" text="MBean Class: {0}" arguments="${mbean.className}" argumentSeparator="|" /><br />
		<spring:message code="Description: {0}" text="Description: {0}" arguments="${mbean.description}" argumentSeparator="|" /></p>
	<h3><spring:message code="MBean Attributes" /></h3>
	<table border="1">
		<tr>
			<th><spring:message code="Name" /></th>
			<th><spring:message code="Description" /></th>
			<th><spring:message code="Type" /></th>
			<th><spring:message code="Value" /></th>
		</tr>
		<c:forEach var="attr" items="${mbean.attributes}">
			<tr>
				<td><c:out value="${attr.name}" /></td>
				<td><c:out value="${attr.description}" /></td>
				<td><c:out value="${attr.type}" /></td>
				<%-- The controller renders arrays and open data as HTML --%>
				<td><c:choose>
					<c:when test="${attr.link}"><a href="${pageContext.request.contextPath}${attr.linkUri}"><c:out value="${attr.value}" /></a></c:when>
					<c:otherwise>${attr.value}</c:otherwise>
				</c:choose></td>
			</tr>
		</c:forEach>
	</table>
	<jsp:include page="../include/footer.jsp" />
</body>
</html>
