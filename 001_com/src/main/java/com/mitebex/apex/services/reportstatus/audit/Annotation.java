package com.mitebex.apex.services.reportstatus.audit;

/**
 * An annotation can carry an author, a comment, its event and an optional response; every field
 * may be null until set.
 */
public class Annotation {

    private PersonReference author;

    private String comment;

    private Event event;

    /**
     * The response links the annotation to a recipient reply, exposed to scripts as
     * annotation.response.response.
     */
    private Response response;

    /**
     * @return the author
     */
    public PersonReference getAuthor() {
        return author;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @return the event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * @return the response
     */
    public Response getResponse() {
        return response;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(PersonReference author) {
        this.author = author;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(Response response) {
        this.response = response;
    }


}
