// Stand-in for Minecraft's DimensionDataStorage: saved data as JSON files, loaded on first use.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Keeps loaded saved data in memory and saves it as pretty-printed JSON files, where Minecraft
 * writes compressed NBT .dat files.
 */
public class DimensionDataStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path dataDir;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    /** Host: data files live in dataDir. */
    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Loads dataDir/NAMESPACE_PATH.json through the type's codec when it exists, else constructs it. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null) {
            Path file = fileOf(type);
            if (Files.exists(file)) {
                try {
                    // The type's dataFixType is never used, so old files load without the data
                    // fixing that Minecraft applies.
                    data = type.codec().decode(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else {
                data = type.constructor().get();
            }
            cache.put(type, data);
        }
        return data;
    }

    /** Writes every dirty data now. */
    @SuppressWarnings("unchecked")
    public void scheduleSave() {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                write((SavedDataType<SavedData>) entry.getKey(), entry.getValue());
            }
        }
    }

    private <T extends SavedData> void write(SavedDataType<T> type, T data) {
        try {
            Files.createDirectories(dataDir);
            Files.writeString(fileOf(type), GSON.toJson(type.codec().encode(data)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data.setDirty(false);
    }

    private Path fileOf(SavedDataType<?> type) {
        return dataDir.resolve(type.id().getNamespace() + "_" + type.id().getPath() + ".json");
    }
}
