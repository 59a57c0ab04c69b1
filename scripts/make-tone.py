#!/usr/bin/env python3
# Writes the API stand-in's accompany audio (stubs/stubservers/data/tone.wav): 10 s of a 440 Hz
# tone, 8 kHz mono, G.711 mu-law in a WAV file (ExoPlayer's WAV extractor reads it; the decoder is
# the host's). Test data, run once by hand: python3 scripts/make-tone.py
import math
import os
import struct

RATE, SECONDS, HZ = 8000, 10, 440


def ulaw(sample):
    sign = 0x80 if sample < 0 else 0
    sample = min(abs(sample), 32635) + 0x84
    exponent = 7
    while exponent > 0 and not sample & (0x4000 >> (7 - exponent)):
        exponent -= 1
    return ~(sign | exponent << 4 | (sample >> (exponent + 3)) & 0x0F) & 0xFF


data = bytes(ulaw(int(12000 * math.sin(2 * math.pi * HZ * i / RATE))) for i in range(RATE * SECONDS))
fmt = struct.pack('<HHIIHH', 7, 1, RATE, RATE, 1, 8)  # mu-law, mono, rate, bytes/s, block, bits
wav = b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(data)) + b'WAVE' \
    + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(data)) + data
out = os.path.join(os.path.dirname(__file__), '..', 'stubs', 'stubservers', 'data', 'tone.wav')
with open(out, 'wb') as f:
    f.write(wav)
