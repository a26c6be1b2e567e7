package com.welrador.zinny;

/**
 * Result of an SDK call: a code (200 is success), a description and an optional content.
 *
 * @param <T> the type of the content
 */
public class NZResult<T> {

    private final int code;
    private final String description;
    private final T content;

    private NZResult(int code, String description, T content) {
        this.code = code;
        this.description = description;
        this.content = content;
    }

    public static <T> NZResult<T> getResult(int code) {
        return new NZResult<T>(code, null, null);
    }

    public static <T> NZResult<T> getResult(int code, String description) {
        return new NZResult<T>(code, description, null);
    }

    public static <T> NZResult<T> getResult(int code, String description, T content) {
        return new NZResult<T>(code, description, content);
    }

    /**
     * Copies the code and description of another result, without its content.
     */
    public static <T> NZResult<T> getResult(NZResult<?> result) {
        return new NZResult<T>(result.getCode(), result.getDescription(), null);
    }

    public static <T> NZResult<T> getSuccessResult() {
        return new NZResult<T>(200, null, null);
    }

    public static <T> NZResult<T> getSuccessResult(T content) {
        return new NZResult<T>(200, null, content);
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "NZResult{code=" + code + ", description=" + description + ", content=" + content + "}";
    }
}
