/*
 * Gson adapter that writes each value as an object with a "type" member holding an UndoStateType
 * constant name and a "data" member holding the value's own JSON. On read it turns that name into
 * a class name through UndoStateType, loads the class, and lets Gson deserialize "data" as that
 * class. A value whose class has no UndoStateType mapping cannot be written, and a name with no
 * constant cannot be read back.
 */
package com.ixneren.photosuite.editor.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixneren.common.android.Logger2;

import java.lang.reflect.Type;

/**
 * A adapter for Gson to support Interfaces and serialize the data in way that allows deserializing it.
 */
public class TypeWrapperAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {

    private static final String TAG = TypeWrapperAdapter.class.getSimpleName();
    @Override
    public T deserialize(JsonElement element, Type interfaceType, JsonDeserializationContext context) {
        try {
            JsonObject wrapper = (JsonObject) element;
            final JsonElement typeName = get(wrapper, "type");
            final JsonElement data = get(wrapper, "data");
            // An unknown type name makes valueOf throw IllegalArgumentException, which is not
            // caught here; only a class that cannot be loaded is logged and rethrown as
            // JsonParseException.
            final Type actualType = Class.forName(UndoStateType.valueOf(typeName.getAsString()).getClassName());
            return context.deserialize(data, actualType);
        } catch (ClassNotFoundException e) {
            Logger2.logError(TAG, "Illegal document found ", e);
            throw new JsonParseException(e);
        }
    }

    private JsonElement get(JsonObject wrapper, String memberName) {
        final JsonElement elem = wrapper.get(memberName);
        // Both members are required, so a bare unwrapped object fails with JsonParseException.
        if (elem == null) throw new JsonParseException("no '" + memberName + "' member found in what was expected to be an interface wrapper");
        return elem;
    }

    @Override
    public JsonElement serialize(T object, Type interfaceType, JsonSerializationContext context) {
        JsonObject wrapper = new JsonObject();
        // The runtime class is looked up, not the declared interface; a class with no mapping
        // throws IllegalStateException.
        wrapper.addProperty("type", UndoStateType.enumFromClassName(object.getClass().getName()).name());
        // The value's fields go under "data", next to the type tag written just above.
        wrapper.add("data", context.serialize(object));
        return wrapper;
    }
}
